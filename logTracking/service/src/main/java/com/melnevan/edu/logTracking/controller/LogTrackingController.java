/*
 * Handles POST /api/publish by binding the JSON body to a LogConfigDto and handing it to the
 * injected LogTrackingService.
 */
package com.melnevan.edu.logTracking.controller;

import com.melnevan.edu.logTracking.dto.LogConfigDto;
import com.melnevan.edu.logTracking.service.LogTrackingService;
import com.melnevan.edu.logTracking.web.response.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class LogTrackingController {

	private final LogTrackingService logTrackingService;

	@Autowired
	public LogTrackingController(LogTrackingService logTrackingService) {
		this.logTrackingService = logTrackingService;
	}

	/**
	 * The ok Response is returned only when the service's publish returns normally; any exception
	 * it throws propagates out of this handler instead.
	 */
	@PostMapping(value = "/publish", produces = "application/json")
	public Object publish(@RequestBody LogConfigDto dto) throws Exception{
		logTrackingService.publish(dto);
		return new Response("ok", "");
	}
}
