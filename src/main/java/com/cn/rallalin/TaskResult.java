/*
 * Outcome codes a task can report, from OK through specific error kinds.
 */
package com.cn.rallalin;

public enum TaskResult {
	OK, FAILED, CANCELLED,IO_ERROR,AUTH_ERROR,IMAGEURL_ERROR,TICKET_AUTH_ERROR,No_RESULT,WAIT
}
