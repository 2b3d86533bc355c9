/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * A part of the host that sends messages to the user.
 */
public interface IMessenger {

	MessagingDelegate getMessagingDelegate();
}
