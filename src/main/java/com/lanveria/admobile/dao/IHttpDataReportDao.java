package com.lanveria.admobile.dao;

import com.lanveria.admobile.entity.BasicMessageData;

import java.util.List;

/**
 * Store of report records waiting to be sent.
 */
public interface IHttpDataReportDao {

	/**
	 * Deletes by the report's recordId, not by the table's _id key.
	 */
	boolean delete(String recordId);

	boolean insert(BasicMessageData data);

	List<BasicMessageData> queryReportData();
}
