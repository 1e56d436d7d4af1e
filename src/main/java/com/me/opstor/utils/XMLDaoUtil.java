package com.me.opstor.utils;

/**
 * Data-access helper of the statistics poller; it holds no state of its own.
 */
public class XMLDaoUtil {
}
