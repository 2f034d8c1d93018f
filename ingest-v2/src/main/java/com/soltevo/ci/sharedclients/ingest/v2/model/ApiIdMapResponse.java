package com.soltevo.ci.sharedclients.ingest.v2.model;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * Object mapping keys in an Odata file to a list of OBB ids and their parents.
 *
 * <pre>{@code
 * {
 *     "taskId": "string",
 *     "storageKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "storageNodeKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "storagePoolKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "volumeKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "qTreeKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "hostKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "virtualMachineKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "virtualDiskKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "dataStoreKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "portKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "internalVolumeKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ],
 *     "diskKeyMappings": [
 *         {
 *             "key": "string",
 *             "objectId": 0,
 *             "parentId": 0
 *         }
 *     ]
 * }
 * }</pre>
 */
public class ApiIdMapResponse {

    /** The task ID matching the request. */
    public String taskId;

    /** The collection of storage key ids mapped to the storage OBB ids. */
    public List<ApiKeyMapping> storageKeyMappings;

    /** The collection of storage node key ids mapped to the storage node OBB ids. */
    public List<ApiKeyMapping> storageNodeKeyMappings;

    /** The collection of storage pool key ids mapped to the storage pool OBB ids. */
    public List<ApiKeyMapping> storagePoolKeyMappings;

    /** The collection of volume key ids mapped to the volume OBB ids. */
    public List<ApiKeyMapping> volumeKeyMappings;

    /** The collection of qtree key ids mapped to the qtree OBB ids. */
    public List<ApiKeyMapping> qTreeKeyMappings;

    /** The collection of host key ids mapped to the host OBB ids. */
    public List<ApiKeyMapping> hostKeyMappings;

    /** The collection of virtual machine key ids mapped to the virtual machine OBB ids. */
    public List<ApiKeyMapping> virtualMachineKeyMappings;

    /** The collection of virtual disk key ids mapped to the virtual disk OBB ids. */
    public List<ApiKeyMapping> virtualDiskKeyMappings;

    /** The collection of datastore key ids mapped to the datastore OBB ids. */
    public List<ApiKeyMapping> dataStoreKeyMappings;

    /** The collection of port key ids mapped to the port OBB ids. */
    public List<ApiKeyMapping> portKeyMappings;

    /** The collection of storage vm key ids mapped to the storage vm OBB ids. */
    public List<ApiKeyMapping> storageVirtualMachineKeyMappings;

    /** The collection of internal volume ids mapped to the internal volume OBB ids. */
    public List<ApiKeyMapping> internalVolumeKeyMappings;

    /** The collection of disk key ids mapped to the disk OBB ids. */
    public List<ApiKeyMapping> diskKeyMappings;

    /**
     * The no-argument constructor lets a deserializer create the object and fill the public
     * fields. Every list stays null until it is set.
     */
    public ApiIdMapResponse() {
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Getters return the field itself, not a copy. A null list means the response set no mappings
     * of that type, so callers must check for null before iterating.
     */
    public List<ApiKeyMapping> getStorageKeyMappings() {
        return storageKeyMappings;
    }

    public List<ApiKeyMapping> getStorageNodeKeyMappings() {
        return storageNodeKeyMappings;
    }

    public List<ApiKeyMapping> getStoragePoolKeyMappings() {
        return storagePoolKeyMappings;
    }

    public List<ApiKeyMapping> getVolumeKeyMappings() {
        return volumeKeyMappings;
    }

    /**
     * The getter keeps the lowercase character after "get". Under JavaBeans naming this maps back
     * to the property qTreeKeyMappings. Renaming it to getQTreeKeyMappings would map to
     * QTreeKeyMappings instead, so the field and the property would no longer match.
     */
    public List<ApiKeyMapping> getqTreeKeyMappings() {
        return qTreeKeyMappings;
    }

    public List<ApiKeyMapping> getHostKeyMappings() {
        return hostKeyMappings;
    }

    public List<ApiKeyMapping> getVirtualMachineKeyMappings() {
        return virtualMachineKeyMappings;
    }

    public List<ApiKeyMapping> getVirtualDiskKeyMappings() {
        return virtualDiskKeyMappings;
    }

    public List<ApiKeyMapping> getDataStoreKeyMappings() {
        return dataStoreKeyMappings;
    }

    public List<ApiKeyMapping> getPortKeyMappings() {
        return portKeyMappings;
    }

    /**
     * This list is absent from the JSON sample in the class comment. Like every other list, it is
     * null whenever the response does not set it.
     */
    public List<ApiKeyMapping> getStorageVirtualMachineKeyMappings() {
        return storageVirtualMachineKeyMappings;
    }

    public List<ApiKeyMapping> getInternalVolumeKeyMappings() {
        return internalVolumeKeyMappings;
    }

    public List<ApiKeyMapping> getDiskKeyMappings() {
        return diskKeyMappings;
    }

    @Override
    public String toString() {
        // Only taskId is printed, so log lines stay short however many mappings came back.
        return MoreObjects.toStringHelper(this)
                .add("taskId", taskId)
                .toString();
    }

}
