package com.soltevo.ci.collector.domain.patch;

/**
 * A patch applied to a data source.
 */
public class PatchHistory {
}
