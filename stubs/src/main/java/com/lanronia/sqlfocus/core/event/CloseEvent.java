/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.event;

/**
 * A session is closed.
 */
public class CloseEvent {
}
