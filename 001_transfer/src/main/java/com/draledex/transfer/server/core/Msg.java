package com.draledex.transfer.server.core;

/**
 * A message on a JkChannel.
 */
public class Msg {
}
