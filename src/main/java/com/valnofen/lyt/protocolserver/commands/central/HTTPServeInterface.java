/*
 * Contract for serving a parsed HTTP command and producing a CloudServeResponse.
 */
package com.valnofen.lyt.protocolserver.commands.central;

public interface HTTPServeInterface {
	CloudServeResponse serve(ParsingJsonCommands lytCmd);
}
