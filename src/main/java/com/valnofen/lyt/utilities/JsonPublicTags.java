package com.valnofen.lyt.utilities;

import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;

/**
 * JSON keys shared by the entity objects, by protocol version, on the pattern of
 * LYT_RuleObj.check(): V1 and later use "UID" for the device id, V0 (or a null version) "TAG_ID".
 * LytCommandGetList.checkVisibility reads the id back under these two keys.
 */
public class JsonPublicTags {

	public static VersionedPublicTags check(EProtocolVersion version) {
		VersionedPublicTags rVal = new VersionedPublicTags();

		if (version == null) {
			version = EProtocolVersion.V0;
		}
		if (version.isAtLeast(EProtocolVersion.V1)) {
			rVal.TAG_ID = "UID";
		} else {
			rVal.TAG_ID = "TAG_ID";
		}
		return rVal;
	}

	public static class VersionedPublicTags {
		public String TAG_ID;
	}
}
