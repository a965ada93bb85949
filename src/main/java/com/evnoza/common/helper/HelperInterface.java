/*
 * Gives implementers one method that returns an ApplicationHelper to callers.
 */
package com.evnoza.common.helper;

public interface HelperInterface {
     ApplicationHelper getHelper();
}
