/*
 * Builds a new pipeline for each request: the DTO's publish mode picks SingleLog or BatchLog, its
 * level picks the Level strategy, then the log text is published and written to the local logger.
 * No state is kept between calls.
 */
package com.melnevan.edu.logTracking.service.impl;

import com.melnevan.edu.logTracking.dto.LogConfigDto;
import com.melnevan.edu.logTracking.enums.Level;
import com.melnevan.edu.logTracking.enums.PublishMode;
import com.melnevan.edu.logTracking.producer.level.HighLevel;
import com.melnevan.edu.logTracking.producer.level.LowLevel;
import com.melnevan.edu.logTracking.producer.level.MediumLevel;
import com.melnevan.edu.logTracking.producer.publishMode.BatchLog;
import com.melnevan.edu.logTracking.producer.publishMode.Log;
import com.melnevan.edu.logTracking.producer.publishMode.SingleLog;
import com.melnevan.edu.logTracking.service.LogTrackingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LogTrackingServiceImpl implements LogTrackingService {

	private static final Logger log = LoggerFactory.getLogger(LogTrackingServiceImpl.class);

	@Override
	public void publish(LogConfigDto dto) throws Exception {
		Log logTracking;
		// 模式
		if (PublishMode.buildByValue(dto.getPublishMode()) == PublishMode.SINGLE){
			logTracking = new SingleLog();
		}
		else if (PublishMode.buildByValue(dto.getPublishMode()) == PublishMode.BATCH){
			logTracking = new BatchLog();
		}
		else {
			throw new Exception("mode not exists");
		}
		// 等级

		switch (Level.buildByValue(dto.getLevel())) {
			case LOW:
				logTracking.setLevel(new LowLevel());
				break;
			case MEDIUM:
				logTracking.setLevel(new MediumLevel());
				break;
			case HIGH:
				logTracking.setLevel(new HighLevel());
				break;
			default:
				throw new Exception("level not exists");
		}

		String data = dto.getLog();
		logTracking.publish(data);
		// This runs only after publish returns, so a failed send is never written to the local
		// log.
		log.info(data);
	}
}
