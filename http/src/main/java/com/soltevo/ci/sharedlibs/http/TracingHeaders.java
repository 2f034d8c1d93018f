package com.soltevo.ci.sharedlibs.http;

import com.google.common.collect.ImmutableSortedMap;

import java.net.http.HttpRequest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Minimal and mutable thread-local implementation of B3 Multi tracing headers.
 */
public final class TracingHeaders {

    /**
     * B3 trace id header name.
     */
    public static final String B3_TRACE_ID = "X-B3-TraceId";
    /**
     * B3 span id header name.
     */
    public static final String B3_SPAN_ID = "X-B3-SpanId";
    /**
     * B3 parent span id header name.
     */
    public static final String B3_PARENT_SPAN_ID = "X-B3-ParentSpanId";

    private enum Header {

        TRACE_ID(B3_TRACE_ID),
        SPAN_ID(B3_SPAN_ID),
        PARENT_SPAN_ID(B3_PARENT_SPAN_ID);

        private final String name;

        Header(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final ThreadLocal<TraceContext> LOCAL_TRACE_CONTEXTS =
            ThreadLocal.withInitial(TraceContext::new);

    /**
     * Case-insensitive immutable header values.
     */
    private static final @Unmodifiable Map<String, Header> NAME_TO_HEADER = ImmutableSortedMap.copyOf(
            Arrays.stream(Header.values()).collect(Collectors.toMap(Header::getName, e -> e)),
            String.CASE_INSENSITIVE_ORDER
    );

    private static final @Unmodifiable Set<String> HEADER_NAMES = Arrays.stream(Header.values())
            .map(Header::getName)
            .collect(Collectors.toUnmodifiableSet());

    private TracingHeaders() {
    }

    /**
     * @return All expected tracing header values
     */
    public static Set<String> getNames() {
        return HEADER_NAMES;
    }

    public static String getTraceId() {
        return getInitTraceContext().traceId;
    }

    @Nullable
    public static String getSpanId() {
        return getInitTraceContext().spanId;
    }

    @Nullable
    public static String getParentSpanId() {
        return getInitTraceContext().parentSpanId;
    }

    /**
     * Starts tracing in the current execution context.
     */
    public static void startTrace() {
        clear();
    }

    public static void addIncoming(final String name, final String value) {
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) {
            return;
        }
        // lookup Header value case-insensitive because that's how HTTP headers are defined
        final var key = name.trim();
        var header = NAME_TO_HEADER.get(key);
        LOCAL_TRACE_CONTEXTS.get().setValue(header, value.trim());
    }

    /**
     * @see #addIncoming(String, String)
     * @param headers containing the Header name and value to use, ignoring null or empty names and
     *                null or empty values as well as invalid header names.
     */
    public static void addIncoming(final Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                addIncoming(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * @see #addIncoming(String, String)
     */
    public static void addIncoming(final String name, final Enumeration<String> values) {
        if (StringUtils.isNotEmpty(name) && values != null) {
            while (values.hasMoreElements()) {
                addIncoming(name, values.nextElement());
            }
        }
    }

    /**
     * Creating headers for the next outgoing request. Generates a new random span-id
     * and uses the previous span-id as parent-span-id. The outgoing trace-id is the same
     * as the incoming trace-id.
     *
     * @return Headers for next outgoing request, never null, size depends on
     *     current context
     */
    public static Map<String, String> createOutgoing() {
        final var traceContext = getInitTraceContext();
        final var requestHeaders = new HashMap<String, String>(3);
        requestHeaders.put(Header.TRACE_ID.getName(), Objects.requireNonNull(traceContext.traceId));
        requestHeaders.put(Header.SPAN_ID.getName(), generateRandom64());
        if (StringUtils.isNotEmpty(traceContext.spanId)) {
            requestHeaders.put(Header.PARENT_SPAN_ID.getName(), traceContext.spanId);
        }
        return requestHeaders;
    }

    /**
     * @see #createOutgoing()
     *
     * @param builder to add the generated outgoing headers to
     */
    public static void createOutgoing(final HttpRequest.Builder builder) {
        final var headers = createOutgoing();
        for(Map.Entry<String, String> header: headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
    }

    public static void clear() {
        LOCAL_TRACE_CONTEXTS.remove();
    }

    /**
     * @param value to convert to hex string
     * @return 16-chars long hex string with leading zeroes
     */
    @VisibleForTesting
    static String toHexString(final long value) {
        return StringUtils.leftPad(Long.toHexString(value), 16, '0');
    }

    private static String generateRandom64() {
        // generate a random UUID (type 4) and xor its MSBs and LSBs to get a 64 bit random value
        final var uuid = UUID.randomUUID();
        final var random64 = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        return toHexString(random64);
    }

    private static String generateRandom128() {
        // both halves of a random UUID (type 4) as 32 hex chars
        final var uuid = UUID.randomUUID();
        return toHexString(uuid.getMostSignificantBits()) + toHexString(uuid.getLeastSignificantBits());
    }

    private static TraceContext getInitTraceContext() {
        final var traceContext = LOCAL_TRACE_CONTEXTS.get();
        if(StringUtils.isEmpty(traceContext.traceId)) {
            traceContext.traceId = generateRandom128();
        }
        return traceContext;
    }

    private static class TraceContext {

        String traceId;
        String parentSpanId;
        String spanId;

        void setValue(final Header header, final String value) {
            if (header == null || StringUtils.isEmpty(value)) {
                return;
            }
            switch (header) {
                case TRACE_ID:
                    traceId = value;
                    break;
                case SPAN_ID:
                    spanId = value;
                    break;
                case PARENT_SPAN_ID:
                    parentSpanId = value;
                    break;
                default:
                    throw new IllegalStateException("Unknown header: " + header);
            }
        }
    }
}
