package com.soltevo.ci.sharedclients.ingest.v2.model;

import com.google.common.base.MoreObjects;

/**
 * Map single key in an Odata file to an OBB id.
 *
 * <pre>{@code
 * {
 *     "key": "string",
 *     "objectId": 0,
 *     "parentId": 0
 * }
 * }</pre>
 */
public class ApiKeyMapping {

    /** The key identifying the obb from the Odata file. */
    public String key;

    /** The objectId of the OBB. */
    public long objectId;

    /** The parentId of the OBB. */
    public long parentId;

    public ApiKeyMapping() {
    }

    @Override
    public String toString() {
        // Both ids are primitive longs, so a mapping whose ids were never set prints 0 rather than
        // null.
        return MoreObjects.toStringHelper(this)
                .add("key", key)
                .add("objectId", objectId)
                .add("parentId", parentId)
                .toString();
    }

}
