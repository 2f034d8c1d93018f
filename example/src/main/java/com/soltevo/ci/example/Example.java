/*
 * Runs a caller's sequence against live services and prints each result. It first registers the
 * JWT generator, ingest client and odata processor implementations in their suppliers, then calls
 * the collector, DNS and ingest clients in turn. The same ResolveDnsRequest goes first through the
 * collector and then directly to the DNS service. The odata file path comes from args[0], which is
 * read only at the last step, so a missing argument fails after all the other calls have already
 * run.
 */
package com.soltevo.ci.example;

import com.soltevo.ci.client.RequestContext;
import com.soltevo.ci.collector.client.CollectorRestClient;
import com.soltevo.ci.dns.DnsConfiguration;
import com.soltevo.ci.dns.DnsRestClient;
import com.soltevo.ci.dns.ResolveDnsRequest;
import com.soltevo.ci.dns.ResolveDnsResponse;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.client.IngestClient;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.util.OdataProcessorDefault;
import com.soltevo.ci.sharedlibs.jwt.JwtGenerator;
import com.soltevo.ci.sharedlibs.jwt.JwtGeneratorSupplier;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;
import com.soltevo.oci.jwt.JWTAuthData;
import com.soltevo.oci.jwt.JWTUtils;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Does a caller's part: registers the implementations, then calls each client against the
 * services named by service.collector.url, service.dns.url and foundation.ingest.service.base.url.
 * Usage: Example <odata-file>
 */
public class Example {

    /**
     * One tenant and AU are shared by every call, so the configuration read back near the end is
     * the one written just before it.
     */
    private static final String TENANT = "tenant-1";
    private static final String AU = "au-1";

    /**
     * Signs the ingest client's tokens with the platform's JWTUtils.
     */
    public static class ExampleJwtGenerator implements JwtGenerator {
        @Override
        public String generateJwt(JwtSpec jwtSpec) {
            // Maps the spec's tenant, login, expiry in milliseconds (wrapped as a Date) and roles
            // list (copied into an array) into the platform's auth data, then signs it.
            return JWTUtils.toJWT(new JWTAuthData(jwtSpec.getTenantId(), jwtSpec.getLogin(),
                new Date(jwtSpec.getExpireAtMs()), jwtSpec.getRoles().toArray(new String[0])));
        }
    }

    public static void main(String[] args) throws Exception {
        // Registration comes before any client is created or used, the same order the ingest tests
        // follow before calling OdataProcessorApiSupplier.get().
        JwtGeneratorSupplier.init(ExampleJwtGenerator.class);
        IngestServiceApiSupplier.init(IngestClient.class);
        OdataProcessorApiSupplier.init(OdataProcessorDefault.class);

        CollectorRestClient collector = new CollectorRestClient();
        RequestContext context = new RequestContext(TENANT, "example", Map.of(), new String[] {"admin"});
        System.out.println("Data sources: " + collector.getDataSourceApi().getAllDataSources(context));
        System.out.println("Data source types: " + collector.getDataSourceTypeApi().getDataSourceTypes(context));

        ResolveDnsRequest request = new ResolveDnsRequest();
        request.setTenantId(TENANT);
        request.setAuUuid(AU);
        // One name that normally resolves and one in the reserved .invalid domain, which never
        // resolves, so the result shows both outcomes.
        request.setHostNames(List.of("localhost", "no-such-host.invalid"));
        collector.resolveDns(TENANT, AU, request);
        System.out.println("Collector accepted resolveDns for " + request.getHostNames());

        DnsRestClient dns = new DnsRestClient();
        ResolveDnsResponse resolved = dns.resolve(request);
        System.out.println("Resolved job " + resolved.getResolveDnsJob().getJobId() + ": "
            + resolved.getDnsEntry().getDnsEntryMap());
        DnsConfiguration configuration = new DnsConfiguration();
        configuration.setTenantId(TENANT);
        configuration.setAuUuid(AU);
        configuration.setDomainNames(List.of("example.com"));
        dns.addOrUpdateDnsConfiguration(configuration);
        // Reads the configuration back for the same tenant and AU right after writing it.
        System.out.println("DNS configuration domains: " + dns.getDnsConfiguration(TENANT, AU).getDomainNames());

        // The first argument is the originator ID that the upload sends. processOdata uploads the
        // file, waits for the ingest task to finish and returns its ID map.
        ApiIdMapResponse idMap = OdataProcessorApiSupplier.get().processOdata(1L, Path.of(args[0]),
            JwtSpec.create().setTenantId(TENANT).setLogin("example"));
        System.out.println("Odata processed: " + idMap);
    }
}
