/*
 * Prepares an odata file for upload by writing a gzip copy beside it and hashing the uncompressed
 * bytes with Murmur3 128-bit in the same pass. Each public accessor calls
 * generateCompressedOdataFile first, so whichever runs first does the work once and later calls
 * reuse the copy and the cached checksum. generateQueryParams turns the result into the upload's
 * query parameters, and close removes the gzip copy, so instances belong in try-with-resources.
 */
package com.soltevo.ci.sharedclients.ingest.v2.util;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;
import com.google.common.io.BaseEncoding;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataChecksumType;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataCompressionType;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Contains odata upload parameters and odata file that needs to be
 * uploaded. This class handles compression and checksum generation
 * internally. Deletes the compressed copy when closed.
 */
public class OdataUploadInput implements Closeable {

    // Odata upload query parameters.
    public static final String ORIGINATOR_ID_PARAM = "originatorId";
    public static final String COMPRESSION_TYPE_PARAM = "compressionType";
    public static final String COMPRESSED_SIZE_BYTES_PARAM = "compressedSizeBytes";
    public static final String CHECKSUM_TYPE_PARAM = "checksumType";
    public static final String CHECKSUM_BASE_16_PARAM = "checksumBase16";

    /**
     * Matches ApiOdataChecksumType.MURMUR_HASH_3_128_X64; yields a 16-byte hash that base16
     * encodes to 32 hex characters.
     */
    private static final HashFunction MURMUR_HASH_3_128_X64 = Hashing.murmur3_128();
    private static final BaseEncoding BASE16_ENCODING = BaseEncoding.base16();
    private static final int DEFAULT_BUFFER_SIZE = 0x1000; // 4 KiB

    private final long originatorId;
    private final Path odataFile;
    private final Path compressedOdataFile;
    /**
     * Null until a compression pass finishes; it doubles as the flag that the gzip copy exists and
     * is complete.
     */
    private byte[] odataChecksum = null;

    public OdataUploadInput(long originatorId, Path odataFile) {
        this.originatorId = originatorId;
        this.odataFile = odataFile;

        // For data.odata the copy is data.odata.gz in the same directory; an existing file of that
        // name is overwritten on generation and deleted on close.
        compressedOdataFile = odataFile.resolveSibling(odataFile.getFileName().toString() + ".gz");
    }

    /**
     * @return Compressed file size in bytes
     */
    public long getCompressedOdataFileSize() throws IOException {
        generateCompressedOdataFile();
        // Size of the gzip output rather than the source file, the same figure sent as
        // COMPRESSED_SIZE_BYTES_PARAM.
        return Files.size(compressedOdataFile);
    }

    /**
     * @return gzip compressed copy of the ODATA file
     */
    public Path getCompressedOdataFile() throws IOException {
        generateCompressedOdataFile();
        return compressedOdataFile;
    }

    /**
     * @return stream for reading the compressed odata file
     */
    public InputStream openCompressedOdataFile() throws IOException {
        generateCompressedOdataFile();
        return Files.newInputStream(compressedOdataFile);
    }

    public List<Map.Entry<String, String>> generateQueryParams() throws IOException {
        generateCompressedOdataFile();
        // Keys are distinct constants, so the map form below never hits a duplicate-key error from
        // Collectors.toMap; the checksum is non-null here because generation has just run.
        return List.of(
                Map.entry(ORIGINATOR_ID_PARAM, Long.toString(originatorId)),
                Map.entry(COMPRESSION_TYPE_PARAM, ApiOdataCompressionType.GZIP.name()),
                Map.entry(COMPRESSED_SIZE_BYTES_PARAM,
                        Long.toString(Files.size(compressedOdataFile))),
                Map.entry(CHECKSUM_TYPE_PARAM, ApiOdataChecksumType.MURMUR_HASH_3_128_X64.name()),
                Map.entry(CHECKSUM_BASE_16_PARAM, BASE16_ENCODING.encode(odataChecksum))
        );
    }

    public Map<String, String> generateQueryParamsAsMap() throws IOException {
        return generateQueryParams().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public void close() throws IOException {
        // Deletes only the compressed copy; the source odata file stays in place.
        Files.deleteIfExists(compressedOdataFile);
    }

    /**
     * Generate compressed odata file and checksum if we haven't already
     * (when odataChecksum == null). Stream the odata file, compressing
     * and hashing in one pass.
     */
    private void generateCompressedOdataFile() throws IOException {
        if (odataChecksum != null) {
            return;
        }
        // Kept in a local so the field is set only after both streams close without error; if
        // reading or writing fails, the field stays null and the next call regenerates the copy
        // from scratch.
        byte[] odataChecksum;
        // The hashing stream wraps the source input, so the checksum covers uncompressed bytes
        // while gzip compresses them on the output side through a 4 KiB buffer.
        try (HashingInputStream in = new HashingInputStream(
                MURMUR_HASH_3_128_X64, Files.newInputStream(odataFile));
                OutputStream out = new GZIPOutputStream(
                        new BufferedOutputStream(Files.newOutputStream(compressedOdataFile),
                                DEFAULT_BUFFER_SIZE))) {
            IOUtils.copy(in, out);
            // Taken after copy has read to end of input, so every source byte is included in the
            // hash.
            odataChecksum = in.hash().asBytes();
        }
        this.odataChecksum = odataChecksum;
    }

}
