/*
 * Contract for publishing a log described by a LogConfigDto; it may throw a checked Exception.
 */
package com.melnevan.edu.logTracking.service;

import com.melnevan.edu.logTracking.dto.LogConfigDto;

public interface LogTrackingService {
	void publish(LogConfigDto dto) throws Exception;
}
