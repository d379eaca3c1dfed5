// Stand-in services process (GitLab service and Alipay gateway stand-ins); not the real services.
package com.melnevan.edu.stubs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Stand-in services for runs and tests, in one process (port 8090): the outside GitLab service that
 * SeecoderGitlabClient calls (GitlabServiceStub, under /api) and the Alipay gateway
 * (AlipayGatewayStub). Neither is the real service; both keep their state in memory.
 */
@SpringBootApplication
public class StubServicesApplication {

    public static void main(String[] args) {
        SpringApplication.run(StubServicesApplication.class, args);
    }
}
