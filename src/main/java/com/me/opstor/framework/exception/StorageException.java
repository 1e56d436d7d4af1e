package com.me.opstor.framework.exception;

import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of one test connection, inventory, status poll or data collection run: each
 * with a severity and the component or operation it belongs to (ids and names in
 * StorageAPIConstants). It is passed along and read afterwards, not thrown.
 */
public class StorageException extends Exception {

	public enum Type {Critical, Major, Minor, Internal, DB}

	public enum PollingType {TestConnection, DataCollection, StatusPoll}

	private String ipAddress;
	private PollingType pollingType;
	private final List<String> messages = new ArrayList<>();

	public void setIpAndType(String ipAddress, PollingType pollingType) {
		this.ipAddress = ipAddress;
		this.pollingType = pollingType;
	}

	public void addException(Type type, int componentId, String msg) {
		messages.add(type + " [" + StorageAPIConstants.getComponentName(componentId) + "] " + msg);
	}

	public void addCriticalException(int componentId, String msg) {
		addException(Type.Critical, componentId, msg);
	}

	public void addMinorException(int componentId, String msg) {
		addException(Type.Minor, componentId, msg);
	}

	public void addMonitorException(String msg) {
		addException(Type.Major, StorageAPIConstants.MONITOR_OPERATION, msg);
	}

	public void addDBException(String msg) {
		addException(Type.DB, StorageAPIConstants.DB_OPERATION, msg);
	}

	public void addCommunicationException(String msg) {
		addException(Type.Major, StorageAPIConstants.COMMUNICATION, msg);
	}

	public void addParserException(String msg) {
		addException(Type.Internal, StorageAPIConstants.PARSER_OPERATION, msg);
	}

	public void addParserException(int componentId, String msg) {
		addException(Type.Internal, componentId, msg);
	}

	@Override
	public String getMessage() {
		return String.join("; ", messages);
	}

	@Override
	public String toString() {
		return "StorageException [" + pollingType + " " + ipAddress + "] " + messages.size() + " error(s)" + (messages.isEmpty() ? "" : ": " + getMessage());
	}
}
