package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.framework.exception.StorageException;

import java.util.List;
import java.util.Vector;

/**
 * A device family's performance poller, created by name from StorageAPIConstants.API_POLLERLIST.
 */
public interface StorageApiPollerInterface {

	List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder, StorageException exception, StorageAPIUtil util) throws Exception;

	void closeConnection();
}
