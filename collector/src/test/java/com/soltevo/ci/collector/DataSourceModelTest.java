/*
 * Checks how a data source configuration is built from type attributes and then filled from stored
 * name-value pairs, how malformed list names are rejected, and how credentials are encrypted for
 * an acquisition unit's public key. Encrypted output is read back with the private key through
 * decrypt, which undoes both the RSA and the RSA-plus-AES forms.
 */
package com.soltevo.ci.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevo.ci.collector.client.CollectorRestClientException;
import com.soltevo.ci.collector.domain.datasource.AcquisitionUnit;
import com.soltevo.ci.collector.domain.datasource.DataSourceAttribute;
import com.soltevo.ci.collector.domain.datasource.DataSourceConfiguration;
import com.soltevo.ci.collector.domain.datasource.DataSourceListAttribute;
import com.soltevo.ci.collector.domain.datasource.DataSourcePackage;
import com.soltevo.ci.collector.domain.datasource.DataSourceStringAttribute;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;
import com.soltevo.ci.collector.utils.KeyUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DataSourceModelTest {

    private static DataSourceTypeAttribute typeAttribute(String pkg, String name, String type, String value) {
        // A HashMap copy is needed because Map.of is immutable and the optional value is added
        // afterwards; every attribute gets role optional, guiorder 1 and id 1.
        Map<String, String> properties = new HashMap<>(Map.of("name", name, "type", type, "role", "optional", "guiorder", "1"));
        if (value != null) {
            properties.put("value", value);
        }
        DataSourceTypeAttribute attribute = new DataSourceTypeAttribute(1L, properties);
        attribute.setDataSourcePackageName(pkg);
        return attribute;
    }

    private static DataSourceAttribute<String> stored(String name, String value) {
        // Stored names carry the package as a dot prefix, such as foundation.poll.
        return new DataSourceAttribute<>(DataSourceTypeAttribute.Type.STRING, name, value);
    }

    @Test
    void configurationIsBuiltFromTypeAttributesAndFilledFromStoredValues() throws Exception {
        // The column LIST.hosts.1.ip comes before the list LIST.hosts itself, so the build must
        // not depend on declaration order; REQUIRES and DISPLAY_NAME entries set package
        // properties.
        DataSourceConfiguration configuration = new DataSourceConfiguration(null, List.of(
            typeAttribute("foundation", "LIST.hosts.1.ip", "string", null),
            typeAttribute("foundation", "LIST.hosts", "list", null),
            typeAttribute("foundation", "LIST.hosts.1.port", "integer", "22"),
            typeAttribute("foundation", "poll", "integer", "5"),
            typeAttribute("foundation", "REQUIRES.performance", "string", "performance"),
            typeAttribute("backup", "DISPLAY_NAME", "string", "Backup Jobs")));

        DataSourcePackage foundation = configuration.getPackageByName("foundation");
        // Foundation gets the display name Inventory and counts as mandatory without any attribute
        // saying so.
        assertEquals("Inventory", foundation.getDisplayName());
        assertTrue(foundation.isMandatory());
        // The REQUIRES value performance is expected back as the upper-case package name
        // PERFORMANCE.
        assertEquals(List.of(new DataSourcePackage.PackageName("PERFORMANCE")), foundation.getDependencies());
        assertEquals("Backup Jobs", configuration.getPackageByName("backup").getDisplayName());
        assertEquals("Backup Jobs", configuration.getPackageByName("backup").getName().toAuditPackageName());
        DataSourceListAttribute<?> hosts = (DataSourceListAttribute<?>) foundation.getAttributesMapByName().get("hosts");
        assertEquals(2, hosts.getColumns().size());

        // Covers a known attribute, a new row, an undeclared attribute, a new column, an
        // undeclared list and a package the type lacks.
        configuration.createOrUpdateAttributesFromDBProperties(List.of(
            stored("foundation.poll", "600"),
            stored("foundation.LIST.hosts.2.ip", "db2"),
            stored("foundation.extra", "x"),
            stored("foundation.LIST.hosts.1.label", "primary"),
            stored("foundation.LIST.vlans.1.id", "7"),
            stored("cloud.ignored", "y")));

        Map<String, DataSourceAttribute> attributes = foundation.getAttributesMapByName();
        // The stored text 600 is expected to read back as the number 10.
        assertEquals(10, attributes.get("poll").getValue());
        assertEquals("x", attributes.get("extra").getValue());
        // A value for a package the type lacks is dropped instead of creating that package.
        assertNull(configuration.getPackageByName("cloud"));
        // The hosts object read before the load now has two rows, so the list is updated in place
        // rather than replaced.
        assertEquals(2, hosts.getRows().size());
        assertEquals("db2", hosts.getRows().get(1).getRowFieldsAsMapByName().get("ip").getValue());
        // Row one keeps the type default 22, and the new label column reaches every row, with null
        // where nothing was stored.
        assertEquals(22, hosts.getRows().get(0).getRowFieldsAsMapByName().get("port").getValue());
        assertEquals("primary", hosts.getRows().get(0).getRowFieldsAsMapByName().get("label").getValue());
        assertNull(hosts.getRows().get(1).getRowFieldsAsMapByName().get("label").getValue());
        DataSourceListAttribute<?> vlans = (DataSourceListAttribute<?>) attributes.get("vlans");
        assertEquals("7", vlans.getRows().get(0).getRowFieldsAsMapByName().get("id").getValue());
    }

    @Test
    void aDisplayNameGivenToABuiltInPackageLeavesTheSharedAuditNameAlone() {
        // Gives the built-in foundation package its own display name; the next lines expect that
        // name back while nas still maps to the Legacy Inventory audit name.
        DataSourcePackage inventory = new DataSourcePackage(new DataSourcePackage.PackageName("foundation"), "Assets");
        assertEquals("Assets", inventory.getDisplayName());
        assertEquals("Legacy Inventory", new DataSourcePackage.PackageName("nas").toAuditPackageName());
    }

    @Test
    void listEntriesOfTheWrongFormAreRejected() {
        CollectorRestClientException failure = assertThrows(CollectorRestClientException.class,
            () -> new DataSourceConfiguration(null, List.of(typeAttribute("foundation", "LIST.hosts.1", "string", null))));
        assertTrue(failure.getMessage().contains("[foundation, LIST, hosts, 1]"), failure.getMessage());
        assertThrows(CollectorRestClientException.class,
            () -> new DataSourceConfiguration(null, List.of(typeAttribute("foundation", "hosts", "list", null))));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // RSA at 2048 bits with PKCS#1 v1.5 padding holds at most 245 bytes, which the long
        // credential below exceeds.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String rsaDecrypt(PrivateKey key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String decrypt(PrivateKey key, String encrypted) throws Exception {
        // Splits on the LEGACY delimiter: one part is plain RSA ciphertext, two parts are an
        // RSA-wrapped Base64 AES key followed by the AES ciphertext.
        String[] parts = encrypted.split(":");
        if (parts.length == 1) {
            return rsaDecrypt(key, encrypted);
        }
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(rsaDecrypt(key, parts[0])), "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(parts[1])), StandardCharsets.UTF_8);
    }

    @Test
    void keyUtilsEncryptsShortAndLongCredentials() throws Exception {
        KeyPair pair = keyPair();
        var publicKey = KeyUtils.getPublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String shortValue = "s3cret";
        // 300 bytes exceed the 245-byte RSA limit, so this value must take the wrapped-key form.
        String longValue = "x".repeat(300);
        assertEquals(shortValue, decrypt(pair.getPrivate(), KeyUtils.encrypt(publicKey, shortValue)));
        String encryptedLong = KeyUtils.encrypt(publicKey, longValue);
        assertTrue(encryptedLong.contains(":"));
        assertEquals(longValue, decrypt(pair.getPrivate(), encryptedLong));
        assertThrows(IllegalArgumentException.class, () -> KeyUtils.encrypt(null, shortValue));
    }

    @Test
    void prepareValueForDatabaseEncryptsOnlyChangedPlainValues() throws Exception {
        KeyPair pair = keyPair();
        AcquisitionUnit au = new AcquisitionUnit();
        // The same Base64 X.509 form the previous test passed to KeyUtils.getPublicKey.
        au.setPublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));

        // The third argument true marks a value for encryption, as the password and user checks
        // below show; a value set at construction is not a change.
        DataSourceStringAttribute password = new DataSourceStringAttribute("password", "default", true);
        assertFalse(password.isValueChanged());
        assertEquals("default", password.prepareValueForDatabase(au));
        // Setting the same text again must leave the attribute unchanged, so nothing is encrypted.
        password.setValueFromString("default");
        assertFalse(password.isValueChanged());

        password.setValueFromString("s3cret");
        // Only after a real change is the value encrypted, and the result must decrypt back to the
        // plain text.
        String prepared = password.prepareValueForDatabase(au);
        assertNotEquals("s3cret", prepared);
        assertEquals("s3cret", decrypt(pair.getPrivate(), prepared));

        // A pre-encrypted value goes out as it is, even though it changed.
        password.setPreEncrypted(true);
        assertEquals("s3cret", password.prepareValueForDatabase(au));
        DataSourceStringAttribute user = new DataSourceStringAttribute("user", null, false);
        user.setValueFromString("admin");
        assertEquals("admin", user.prepareValueForDatabase(au));
        DataSourceStringAttribute broken = new DataSourceStringAttribute("password", null, true);
        broken.setValueFromString("s3cret");
        // A changed value to encrypt with no acquisition unit has no key and must throw.
        assertThrows(RuntimeException.class, () -> broken.prepareValueForDatabase(null));
    }
}
