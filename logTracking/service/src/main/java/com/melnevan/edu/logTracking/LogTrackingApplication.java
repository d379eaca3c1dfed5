/*
 * Spring Boot entry point: main passes this class and the command-line arguments to
 * SpringApplication.run to start the application.
 */
package com.melnevan.edu.logTracking;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LogTrackingApplication {

	public static void main(String[] args) {
		SpringApplication.run(LogTrackingApplication.class, args);
	}

}
