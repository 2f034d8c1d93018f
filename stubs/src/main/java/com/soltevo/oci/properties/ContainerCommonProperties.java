/*
 * Stand-in for the platform's ContainerCommonProperties: the in-cluster URL of a service.
 */
package com.soltevo.oci.properties;

public class ContainerCommonProperties {

    private ContainerCommonProperties() {
    }

    public static String getK8sClusterServiceURI(String service, int port) {
        return "https://" + service + ".oci.svc.cluster.local:" + port;
    }
}
