package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;
import com.soltevo.ci.collector.utils.KeyUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclass of {@code DataSourceSimpleAttribute} for handling string value attributes.
 * The one additional attribute for this type is the is-encrypted flag, which is used to
 * determine whether the value is encrypted using the acquisition unit public key or not.
 *
 */
public class DataSourceStringAttribute extends DataSourceSimpleAttribute<String> {

    /**
     * If true, the value stored in the database will be encrypted using the public key
     * associated with the DS's associated AU instance.
     */
    private final boolean isEncrypted;

    /**
     * If true, the string is already encrypted, and does not need to be encrypted by {@code prepareValueForDatabase}.
     */
    private boolean preEncrypted=false;

    private static final Logger logger = LogManager.getLogger(DataSourceStringAttribute.class);

    // Copy constructor.
    DataSourceStringAttribute(DataSourceStringAttribute original){
        super(original);
        // Keeping the pre-encrypted flag stops a copied ciphertext from being encrypted a second
        // time.
        this.isEncrypted = original.isEncrypted;
        this.preEncrypted = original.preEncrypted;
    }

    /**
     * Public constructor.
     *
     * @param attributeName the attribute name
     * @param defaultValue the attribute default value
     * @param isEncrypted true if values are encrypted
     */
    public DataSourceStringAttribute(String attributeName, String defaultValue, boolean isEncrypted){
        super(DataSourceTypeAttribute.Type.STRING, attributeName, defaultValue);
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void setValueFromString(String value) throws IllegalArgumentException {
        // The string is stored as given, with no conversion or encryption.
        super.setValue(value);
    }

    public boolean isEncrypted(){
        return this.isEncrypted;
    }
    /**
     * Set true when the value already holds ciphertext, so it is written to the database
     * unchanged.
     */
    public void setPreEncrypted(boolean preEncrypted) {
        this.preEncrypted=preEncrypted;
    }

    public boolean isPreEncrypted(){
        return this.preEncrypted;
    }

    @Override
    public String prepareValueForDatabase(AcquisitionUnit acquisitionUnit) {
        String prepared = super.prepareValueForDatabase(acquisitionUnit);
        try {
            // Only a changed value of an encrypted attribute that is not already ciphertext gets
            // encrypted; unchanged values are never encrypted again.
            if (!isEncrypted || !isValueChanged() || preEncrypted) {
                // plain text value or unchanged or preEncrypted already
                return prepared;
            } else {
                // The acquisition unit must be non-null on this path only; the other path never
                // reads it.
                return KeyUtils.encrypt(KeyUtils.getPublicKey(acquisitionUnit.getPublicKey()), prepared);
            }
        }
        catch(Exception e) {
            // Any failure, including a null unit or unreadable key, is logged and rethrown
            // unchecked.
            logger.error("encrypt failed",e);
            throw new RuntimeException("encrypt failed",e);
        }
    }
}
