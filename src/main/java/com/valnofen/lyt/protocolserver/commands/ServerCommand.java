/*
 * Base for commands that each build their own POST for a base URL.
 */
package com.valnofen.lyt.protocolserver.commands;

import org.apache.http.client.methods.HttpPost;

public abstract class ServerCommand {
	public abstract HttpPost getPostObj(String link);
}
