/*
 * Empty event class; an instance carries no fields or data.
 */
package cn.quarelor.data_nantong.event;

public class LoginEvent {}
