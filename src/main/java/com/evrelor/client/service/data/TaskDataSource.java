package com.evrelor.client.service.data;

import android.content.Context;

import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTask;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskProp;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Reads one task or one proposal from the server, for the notification screens.
 */
public class TaskDataSource {

	private static TaskDataSource instance;

	public static synchronized TaskDataSource getInstance(Context context) {
		if (instance == null) {
			instance = new TaskDataSource();
		}
		return instance;
	}

	public EvrelorTaskDTO getTask(Long taskId) {
		return new ClientResource(UrlBuilder.build(IEvrelorTask.class)).wrap(IEvrelorTask.class).getById(taskId);
	}

	/**
	 * @return the proposal, null when the server has none with this id
	 */
	public EvrelorTaskProp getTaskProp(Long propId) {
		return new ClientResource(UrlBuilder.build(IEvrelorTaskProp.class)).wrap(IEvrelorTaskProp.class).getById(propId);
	}
}
