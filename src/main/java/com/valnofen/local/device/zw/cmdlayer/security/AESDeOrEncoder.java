package com.valnofen.local.device.zw.cmdlayer.security;

import com.valnofen.utils.ByteUtils;

/**
 * One AES-128 block cipher on a 4x4 byte state, with no mode and no padding. State, CurrentKey,
 * EXP_KEYS and the ASM_ fields are shared instance fields. Concurrent calls on one instance would
 * overwrite each other, so each thread needs its own instance or outside locking.
 */
public class AESDeOrEncoder {

	private static final int BLOCK_SIZE = 128;
	private static final int Nb = 4;
	private static final int CIPHER_KEY_LENGTH = 128;// we use 128
	private static final int Nk = CIPHER_KEY_LENGTH / 32; // Nk = 4
	/**
	 * 128/32 + 4 + 2 = 10 rounds, which needs 11 round keys of 16 bytes. That is why EXP_KEYS
	 * holds 176 bytes.
	 */
	private static final int Nr = BLOCK_SIZE / 32 + Nk + 2;

	private static final byte Sbox[] = { (byte) 0x63, (byte) 0x7c, (byte) 0x77,
			(byte) 0x7b, (byte) 0xf2, (byte) 0x6b, (byte) 0x6f, (byte) 0xc5,
			(byte) 0x30, (byte) 0x01, (byte) 0x67, (byte) 0x2b, (byte) 0xfe,
			(byte) 0xd7, (byte) 0xab, (byte) 0x76, (byte) 0xca, (byte) 0x82,
			(byte) 0xc9, (byte) 0x7d, (byte) 0xfa, (byte) 0x59, (byte) 0x47,
			(byte) 0xf0, (byte) 0xad, (byte) 0xd4, (byte) 0xa2, (byte) 0xaf,
			(byte) 0x9c, (byte) 0xa4, (byte) 0x72, (byte) 0xc0, (byte) 0xb7,
			(byte) 0xfd, (byte) 0x93, (byte) 0x26, (byte) 0x36, (byte) 0x3f,
			(byte) 0xf7, (byte) 0xcc, (byte) 0x34, (byte) 0xa5, (byte) 0xe5,
			(byte) 0xf1, (byte) 0x71, (byte) 0xd8, (byte) 0x31, (byte) 0x15,
			(byte) 0x04, (byte) 0xc7, (byte) 0x23, (byte) 0xc3, (byte) 0x18,
			(byte) 0x96, (byte) 0x05, (byte) 0x9a, (byte) 0x07, (byte) 0x12,
			(byte) 0x80, (byte) 0xe2, (byte) 0xeb, (byte) 0x27, (byte) 0xb2,
			(byte) 0x75, (byte) 0x09, (byte) 0x83, (byte) 0x2c, (byte) 0x1a,
			(byte) 0x1b, (byte) 0x6e, (byte) 0x5a, (byte) 0xa0, (byte) 0x52,
			(byte) 0x3b, (byte) 0xd6, (byte) 0xb3, (byte) 0x29, (byte) 0xe3,
			(byte) 0x2f, (byte) 0x84, (byte) 0x53, (byte) 0xd1, (byte) 0x00,
			(byte) 0xed, (byte) 0x20, (byte) 0xfc, (byte) 0xb1, (byte) 0x5b,
			(byte) 0x6a, (byte) 0xcb, (byte) 0xbe, (byte) 0x39, (byte) 0x4a,
			(byte) 0x4c, (byte) 0x58, (byte) 0xcf, (byte) 0xd0, (byte) 0xef,
			(byte) 0xaa, (byte) 0xfb, (byte) 0x43, (byte) 0x4d, (byte) 0x33,
			(byte) 0x85, (byte) 0x45, (byte) 0xf9, (byte) 0x02, (byte) 0x7f,
			(byte) 0x50, (byte) 0x3c, (byte) 0x9f, (byte) 0xa8, (byte) 0x51,
			(byte) 0xa3, (byte) 0x40, (byte) 0x8f, (byte) 0x92, (byte) 0x9d,
			(byte) 0x38, (byte) 0xf5, (byte) 0xbc, (byte) 0xb6, (byte) 0xda,
			(byte) 0x21, (byte) 0x10, (byte) 0xff, (byte) 0xf3, (byte) 0xd2,
			(byte) 0xcd, (byte) 0x0c, (byte) 0x13, (byte) 0xec, (byte) 0x5f,
			(byte) 0x97, (byte) 0x44, (byte) 0x17, (byte) 0xc4, (byte) 0xa7,
			(byte) 0x7e, (byte) 0x3d, (byte) 0x64, (byte) 0x5d, (byte) 0x19,
			(byte) 0x73, (byte) 0x60, (byte) 0x81, (byte) 0x4f, (byte) 0xdc,
			(byte) 0x22, (byte) 0x2a, (byte) 0x90, (byte) 0x88, (byte) 0x46,
			(byte) 0xee, (byte) 0xb8, (byte) 0x14, (byte) 0xde, (byte) 0x5e,
			(byte) 0x0b, (byte) 0xdb, (byte) 0xe0, (byte) 0x32, (byte) 0x3a,
			(byte) 0x0a, (byte) 0x49, (byte) 0x06, (byte) 0x24, (byte) 0x5c,
			(byte) 0xc2, (byte) 0xd3, (byte) 0xac, (byte) 0x62, (byte) 0x91,
			(byte) 0x95, (byte) 0xe4, (byte) 0x79, (byte) 0xe7, (byte) 0xc8,
			(byte) 0x37, (byte) 0x6d, (byte) 0x8d, (byte) 0xd5, (byte) 0x4e,
			(byte) 0xa9, (byte) 0x6c, (byte) 0x56, (byte) 0xf4, (byte) 0xea,
			(byte) 0x65, (byte) 0x7a, (byte) 0xae, (byte) 0x08, (byte) 0xba,
			(byte) 0x78, (byte) 0x25, (byte) 0x2e, (byte) 0x1c, (byte) 0xa6,
			(byte) 0xb4, (byte) 0xc6, (byte) 0xe8, (byte) 0xdd, (byte) 0x74,
			(byte) 0x1f, (byte) 0x4b, (byte) 0xbd, (byte) 0x8b, (byte) 0x8a,
			(byte) 0x70, (byte) 0x3e, (byte) 0xb5, (byte) 0x66, (byte) 0x48,
			(byte) 0x03, (byte) 0xf6, (byte) 0x0e, (byte) 0x61, (byte) 0x35,
			(byte) 0x57, (byte) 0xb9, (byte) 0x86, (byte) 0xc1, (byte) 0x1d,
			(byte) 0x9e, (byte) 0xe1, (byte) 0xf8, (byte) 0x98, (byte) 0x11,
			(byte) 0x69, (byte) 0xd9, (byte) 0x8e, (byte) 0x94, (byte) 0x9b,
			(byte) 0x1e, (byte) 0x87, (byte) 0xe9, (byte) 0xce, (byte) 0x55,
			(byte) 0x28, (byte) 0xdf, (byte) 0x8c, (byte) 0xa1, (byte) 0x89,
			(byte) 0x0d, (byte) 0xbf, (byte) 0xe6, (byte) 0x42, (byte) 0x68,
			(byte) 0x41, (byte) 0x99, (byte) 0x2d, (byte) 0x0f, (byte) 0xb0,
			(byte) 0x54, (byte) 0xbb, (byte) 0x16, };

	private static final byte InvSbox[] = { (byte) 0x52, (byte) 0x09,
			(byte) 0x6a, (byte) 0xd5, (byte) 0x30, (byte) 0x36, (byte) 0xa5,
			(byte) 0x38, (byte) 0xbf, (byte) 0x40, (byte) 0xa3, (byte) 0x9e,
			(byte) 0x81, (byte) 0xf3, (byte) 0xd7, (byte) 0xfb, (byte) 0x7c,
			(byte) 0xe3, (byte) 0x39, (byte) 0x82, (byte) 0x9b, (byte) 0x2f,
			(byte) 0xff, (byte) 0x87, (byte) 0x34, (byte) 0x8e, (byte) 0x43,
			(byte) 0x44, (byte) 0xc4, (byte) 0xde, (byte) 0xe9, (byte) 0xcb,
			(byte) 0x54, (byte) 0x7b, (byte) 0x94, (byte) 0x32, (byte) 0xa6,
			(byte) 0xc2, (byte) 0x23, (byte) 0x3d, (byte) 0xee, (byte) 0x4c,
			(byte) 0x95, (byte) 0x0b, (byte) 0x42, (byte) 0xfa, (byte) 0xc3,
			(byte) 0x4e, (byte) 0x08, (byte) 0x2e, (byte) 0xa1, (byte) 0x66,
			(byte) 0x28, (byte) 0xd9, (byte) 0x24, (byte) 0xb2, (byte) 0x76,
			(byte) 0x5b, (byte) 0xa2, (byte) 0x49, (byte) 0x6d, (byte) 0x8b,
			(byte) 0xd1, (byte) 0x25, (byte) 0x72, (byte) 0xf8, (byte) 0xf6,
			(byte) 0x64, (byte) 0x86, (byte) 0x68, (byte) 0x98, (byte) 0x16,
			(byte) 0xd4, (byte) 0xa4, (byte) 0x5c, (byte) 0xcc, (byte) 0x5d,
			(byte) 0x65, (byte) 0xb6, (byte) 0x92, (byte) 0x6c, (byte) 0x70,
			(byte) 0x48, (byte) 0x50, (byte) 0xfd, (byte) 0xed, (byte) 0xb9,
			(byte) 0xda, (byte) 0x5e, (byte) 0x15, (byte) 0x46, (byte) 0x57,
			(byte) 0xa7, (byte) 0x8d, (byte) 0x9d, (byte) 0x84, (byte) 0x90,
			(byte) 0xd8, (byte) 0xab, (byte) 0x00, (byte) 0x8c, (byte) 0xbc,
			(byte) 0xd3, (byte) 0x0a, (byte) 0xf7, (byte) 0xe4, (byte) 0x58,
			(byte) 0x05, (byte) 0xb8, (byte) 0xb3, (byte) 0x45, (byte) 0x06,
			(byte) 0xd0, (byte) 0x2c, (byte) 0x1e, (byte) 0x8f, (byte) 0xca,
			(byte) 0x3f, (byte) 0x0f, (byte) 0x02, (byte) 0xc1, (byte) 0xaf,
			(byte) 0xbd, (byte) 0x03, (byte) 0x01, (byte) 0x13, (byte) 0x8a,
			(byte) 0x6b, (byte) 0x3a, (byte) 0x91, (byte) 0x11, (byte) 0x41,
			(byte) 0x4f, (byte) 0x67, (byte) 0xdc, (byte) 0xea, (byte) 0x97,
			(byte) 0xf2, (byte) 0xcf, (byte) 0xce, (byte) 0xf0, (byte) 0xb4,
			(byte) 0xe6, (byte) 0x73, (byte) 0x96, (byte) 0xac, (byte) 0x74,
			(byte) 0x22, (byte) 0xe7, (byte) 0xad, (byte) 0x35, (byte) 0x85,
			(byte) 0xe2, (byte) 0xf9, (byte) 0x37, (byte) 0xe8, (byte) 0x1c,
			(byte) 0x75, (byte) 0xdf, (byte) 0x6e, (byte) 0x47, (byte) 0xf1,
			(byte) 0x1a, (byte) 0x71, (byte) 0x1d, (byte) 0x29, (byte) 0xc5,
			(byte) 0x89, (byte) 0x6f, (byte) 0xb7, (byte) 0x62, (byte) 0x0e,
			(byte) 0xaa, (byte) 0x18, (byte) 0xbe, (byte) 0x1b, (byte) 0xfc,
			(byte) 0x56, (byte) 0x3e, (byte) 0x4b, (byte) 0xc6, (byte) 0xd2,
			(byte) 0x79, (byte) 0x20, (byte) 0x9a, (byte) 0xdb, (byte) 0xc0,
			(byte) 0xfe, (byte) 0x78, (byte) 0xcd, (byte) 0x5a, (byte) 0xf4,
			(byte) 0x1f, (byte) 0xdd, (byte) 0xa8, (byte) 0x33, (byte) 0x88,
			(byte) 0x07, (byte) 0xc7, (byte) 0x31, (byte) 0xb1, (byte) 0x12,
			(byte) 0x10, (byte) 0x59, (byte) 0x27, (byte) 0x80, (byte) 0xec,
			(byte) 0x5f, (byte) 0x60, (byte) 0x51, (byte) 0x7f, (byte) 0xa9,
			(byte) 0x19, (byte) 0xb5, (byte) 0x4a, (byte) 0x0d, (byte) 0x2d,
			(byte) 0xe5, (byte) 0x7a, (byte) 0x9f, (byte) 0x93, (byte) 0xc9,
			(byte) 0x9c, (byte) 0xef, (byte) 0xa0, (byte) 0xe0, (byte) 0x3b,
			(byte) 0x4d, (byte) 0xae, (byte) 0x2a, (byte) 0xf5, (byte) 0xb0,
			(byte) 0xc8, (byte) 0xeb, (byte) 0xbb, (byte) 0x3c, (byte) 0x83,
			(byte) 0x53, (byte) 0x99, (byte) 0x61, (byte) 0x17, (byte) 0x2b,
			(byte) 0x04, (byte) 0x7e, (byte) 0xba, (byte) 0x77, (byte) 0xd6,
			(byte) 0x26, (byte) 0xe1, (byte) 0x69, (byte) 0x14, (byte) 0x63,
			(byte) 0x55, (byte) 0x21, (byte) 0x0c, (byte) 0x7d, };

	/**
	 * Only the first ten entries are used, one for each of the ten times keyExpansion runs the
	 * rotate-and-substitute step.
	 */
	private static final byte Rcon[] = { (byte) 0x01, (byte) 0x02, (byte) 0x04,
			(byte) 0x08, (byte) 0x10, (byte) 0x20, (byte) 0x40, (byte) 0x80,
			(byte) 0x1B, (byte) 0x36 };

	private static final byte exp_table[] = { (byte) 0x01, (byte) 0xE5,
			(byte) 0x4C, (byte) 0xB5, (byte) 0xFB, (byte) 0x9F, (byte) 0xFC,
			(byte) 0x12, (byte) 0x03, (byte) 0x34, (byte) 0xD4, (byte) 0xC4,
			(byte) 0x16, (byte) 0xBA, (byte) 0x1F, (byte) 0x36, (byte) 0x05,
			(byte) 0x5C, (byte) 0x67, (byte) 0x57, (byte) 0x3A, (byte) 0xD5,
			(byte) 0x21, (byte) 0x5A, (byte) 0x0F, (byte) 0xE4, (byte) 0xA9,
			(byte) 0xF9, (byte) 0x4E, (byte) 0x64, (byte) 0x63, (byte) 0xEE,
			(byte) 0x11, (byte) 0x37, (byte) 0xE0, (byte) 0x10, (byte) 0xD2,
			(byte) 0xAC, (byte) 0xA5, (byte) 0x29, (byte) 0x33, (byte) 0x59,
			(byte) 0x3B, (byte) 0x30, (byte) 0x6D, (byte) 0xEF, (byte) 0xF4,
			(byte) 0x7B, (byte) 0x55, (byte) 0xEB, (byte) 0x4D, (byte) 0x50,
			(byte) 0xB7, (byte) 0x2A, (byte) 0x07, (byte) 0x8D, (byte) 0xFF,
			(byte) 0x26, (byte) 0xD7, (byte) 0xF0, (byte) 0xC2, (byte) 0x7E,
			(byte) 0x09, (byte) 0x8C, (byte) 0x1A, (byte) 0x6A, (byte) 0x62,
			(byte) 0x0B, (byte) 0x5D, (byte) 0x82, (byte) 0x1B, (byte) 0x8F,
			(byte) 0x2E, (byte) 0xBE, (byte) 0xA6, (byte) 0x1D, (byte) 0xE7,
			(byte) 0x9D, (byte) 0x2D, (byte) 0x8A, (byte) 0x72, (byte) 0xD9,
			(byte) 0xF1, (byte) 0x27, (byte) 0x32, (byte) 0xBC, (byte) 0x77,
			(byte) 0x85, (byte) 0x96, (byte) 0x70, (byte) 0x08, (byte) 0x69,
			(byte) 0x56, (byte) 0xDF, (byte) 0x99, (byte) 0x94, (byte) 0xA1,
			(byte) 0x90, (byte) 0x18, (byte) 0xBB, (byte) 0xFA, (byte) 0x7A,
			(byte) 0xB0, (byte) 0xA7, (byte) 0xF8, (byte) 0xAB, (byte) 0x28,
			(byte) 0xD6, (byte) 0x15, (byte) 0x8E, (byte) 0xCB, (byte) 0xF2,
			(byte) 0x13, (byte) 0xE6, (byte) 0x78, (byte) 0x61, (byte) 0x3F,
			(byte) 0x89, (byte) 0x46, (byte) 0x0D, (byte) 0x35, (byte) 0x31,
			(byte) 0x88, (byte) 0xA3, (byte) 0x41, (byte) 0x80, (byte) 0xCA,
			(byte) 0x17, (byte) 0x5F, (byte) 0x53, (byte) 0x83, (byte) 0xFE,
			(byte) 0xC3, (byte) 0x9B, (byte) 0x45, (byte) 0x39, (byte) 0xE1,
			(byte) 0xF5, (byte) 0x9E, (byte) 0x19, (byte) 0x5E, (byte) 0xB6,
			(byte) 0xCF, (byte) 0x4B, (byte) 0x38, (byte) 0x04, (byte) 0xB9,
			(byte) 0x2B, (byte) 0xE2, (byte) 0xC1, (byte) 0x4A, (byte) 0xDD,
			(byte) 0x48, (byte) 0x0C, (byte) 0xD0, (byte) 0x7D, (byte) 0x3D,
			(byte) 0x58, (byte) 0xDE, (byte) 0x7C, (byte) 0xD8, (byte) 0x14,
			(byte) 0x6B, (byte) 0x87, (byte) 0x47, (byte) 0xE8, (byte) 0x79,
			(byte) 0x84, (byte) 0x73, (byte) 0x3C, (byte) 0xBD, (byte) 0x92,
			(byte) 0xC9, (byte) 0x23, (byte) 0x8B, (byte) 0x97, (byte) 0x95,
			(byte) 0x44, (byte) 0xDC, (byte) 0xAD, (byte) 0x40, (byte) 0x65,
			(byte) 0x86, (byte) 0xA2, (byte) 0xA4, (byte) 0xCC, (byte) 0x7F,
			(byte) 0xEC, (byte) 0xC0, (byte) 0xAF, (byte) 0x91, (byte) 0xFD,
			(byte) 0xF7, (byte) 0x4F, (byte) 0x81, (byte) 0x2F, (byte) 0x5B,
			(byte) 0xEA, (byte) 0xA8, (byte) 0x1C, (byte) 0x02, (byte) 0xD1,
			(byte) 0x98, (byte) 0x71, (byte) 0xED, (byte) 0x25, (byte) 0xE3,
			(byte) 0x24, (byte) 0x06, (byte) 0x68, (byte) 0xB3, (byte) 0x93,
			(byte) 0x2C, (byte) 0x6F, (byte) 0x3E, (byte) 0x6C, (byte) 0x0A,
			(byte) 0xB8, (byte) 0xCE, (byte) 0xAE, (byte) 0x74, (byte) 0xB1,
			(byte) 0x42, (byte) 0xB4, (byte) 0x1E, (byte) 0xD3, (byte) 0x49,
			(byte) 0xE9, (byte) 0x9C, (byte) 0xC8, (byte) 0xC6, (byte) 0xC7,
			(byte) 0x22, (byte) 0x6E, (byte) 0xDB, (byte) 0x20, (byte) 0xBF,
			(byte) 0x43, (byte) 0x51, (byte) 0x52, (byte) 0x66, (byte) 0xB2,
			(byte) 0x76, (byte) 0x60, (byte) 0xDA, (byte) 0xC5, (byte) 0xF3,
			(byte) 0xF6, (byte) 0xAA, (byte) 0xCD, (byte) 0x9A, (byte) 0xA0,
			(byte) 0x75, (byte) 0x54, (byte) 0x0E, (byte) 0x01, };

	private static final byte log_table[] = { (byte) 0x00, (byte) 0x00,
			(byte) 0xC8, (byte) 0x08, (byte) 0x91, (byte) 0x10, (byte) 0xD0,
			(byte) 0x36, (byte) 0x5A, (byte) 0x3E, (byte) 0xD8, (byte) 0x43,
			(byte) 0x99, (byte) 0x77, (byte) 0xFE, (byte) 0x18, (byte) 0x23,
			(byte) 0x20, (byte) 0x07, (byte) 0x70, (byte) 0xA1, (byte) 0x6C,
			(byte) 0x0C, (byte) 0x7F, (byte) 0x62, (byte) 0x8B, (byte) 0x40,
			(byte) 0x46, (byte) 0xC7, (byte) 0x4B, (byte) 0xE0, (byte) 0x0E,
			(byte) 0xEB, (byte) 0x16, (byte) 0xE8, (byte) 0xAD, (byte) 0xCF,
			(byte) 0xCD, (byte) 0x39, (byte) 0x53, (byte) 0x6A, (byte) 0x27,
			(byte) 0x35, (byte) 0x93, (byte) 0xD4, (byte) 0x4E, (byte) 0x48,
			(byte) 0xC3, (byte) 0x2B, (byte) 0x79, (byte) 0x54, (byte) 0x28,
			(byte) 0x09, (byte) 0x78, (byte) 0x0F, (byte) 0x21, (byte) 0x90,
			(byte) 0x87, (byte) 0x14, (byte) 0x2A, (byte) 0xA9, (byte) 0x9C,
			(byte) 0xD6, (byte) 0x74, (byte) 0xB4, (byte) 0x7C, (byte) 0xDE,
			(byte) 0xED, (byte) 0xB1, (byte) 0x86, (byte) 0x76, (byte) 0xA4,
			(byte) 0x98, (byte) 0xE2, (byte) 0x96, (byte) 0x8F, (byte) 0x02,
			(byte) 0x32, (byte) 0x1C, (byte) 0xC1, (byte) 0x33, (byte) 0xEE,
			(byte) 0xEF, (byte) 0x81, (byte) 0xFD, (byte) 0x30, (byte) 0x5C,
			(byte) 0x13, (byte) 0x9D, (byte) 0x29, (byte) 0x17, (byte) 0xC4,
			(byte) 0x11, (byte) 0x44, (byte) 0x8C, (byte) 0x80, (byte) 0xF3,
			(byte) 0x73, (byte) 0x42, (byte) 0x1E, (byte) 0x1D, (byte) 0xB5,
			(byte) 0xF0, (byte) 0x12, (byte) 0xD1, (byte) 0x5B, (byte) 0x41,
			(byte) 0xA2, (byte) 0xD7, (byte) 0x2C, (byte) 0xE9, (byte) 0xD5,
			(byte) 0x59, (byte) 0xCB, (byte) 0x50, (byte) 0xA8, (byte) 0xDC,
			(byte) 0xFC, (byte) 0xF2, (byte) 0x56, (byte) 0x72, (byte) 0xA6,
			(byte) 0x65, (byte) 0x2F, (byte) 0x9F, (byte) 0x9B, (byte) 0x3D,
			(byte) 0xBA, (byte) 0x7D, (byte) 0xC2, (byte) 0x45, (byte) 0x82,
			(byte) 0xA7, (byte) 0x57, (byte) 0xB6, (byte) 0xA3, (byte) 0x7A,
			(byte) 0x75, (byte) 0x4F, (byte) 0xAE, (byte) 0x3F, (byte) 0x37,
			(byte) 0x6D, (byte) 0x47, (byte) 0x61, (byte) 0xBE, (byte) 0xAB,
			(byte) 0xD3, (byte) 0x5F, (byte) 0xB0, (byte) 0x58, (byte) 0xAF,
			(byte) 0xCA, (byte) 0x5E, (byte) 0xFA, (byte) 0x85, (byte) 0xE4,
			(byte) 0x4D, (byte) 0x8A, (byte) 0x05, (byte) 0xFB, (byte) 0x60,
			(byte) 0xB7, (byte) 0x7B, (byte) 0xB8, (byte) 0x26, (byte) 0x4A,
			(byte) 0x67, (byte) 0xC6, (byte) 0x1A, (byte) 0xF8, (byte) 0x69,
			(byte) 0x25, (byte) 0xB3, (byte) 0xDB, (byte) 0xBD, (byte) 0x66,
			(byte) 0xDD, (byte) 0xF1, (byte) 0xD2, (byte) 0xDF, (byte) 0x03,
			(byte) 0x8D, (byte) 0x34, (byte) 0xD9, (byte) 0x92, (byte) 0x0D,
			(byte) 0x63, (byte) 0x55, (byte) 0xAA, (byte) 0x49, (byte) 0xEC,
			(byte) 0xBC, (byte) 0x95, (byte) 0x3C, (byte) 0x84, (byte) 0x0B,
			(byte) 0xF5, (byte) 0xE6, (byte) 0xE7, (byte) 0xE5, (byte) 0xAC,
			(byte) 0x7E, (byte) 0x6E, (byte) 0xB9, (byte) 0xF9, (byte) 0xDA,
			(byte) 0x8E, (byte) 0x9A, (byte) 0xC9, (byte) 0x24, (byte) 0xE1,
			(byte) 0x0A, (byte) 0x15, (byte) 0x6B, (byte) 0x3A, (byte) 0xA0,
			(byte) 0x51, (byte) 0xF4, (byte) 0xEA, (byte) 0xB2, (byte) 0x97,
			(byte) 0x9E, (byte) 0x5D, (byte) 0x22, (byte) 0x88, (byte) 0x94,
			(byte) 0xCE, (byte) 0x19, (byte) 0x01, (byte) 0x71, (byte) 0x4C,
			(byte) 0xA5, (byte) 0xE3, (byte) 0xC5, (byte) 0x31, (byte) 0xBB,
			(byte) 0xCC, (byte) 0x1F, (byte) 0x2D, (byte) 0x3B, (byte) 0x52,
			(byte) 0x6F, (byte) 0xF6, (byte) 0x2E, (byte) 0x89, (byte) 0xF7,
			(byte) 0xC0, (byte) 0x68, (byte) 0x1B, (byte) 0x64, (byte) 0x04,
			(byte) 0x06, (byte) 0xBF, (byte) 0x83, (byte) 0x38 };

	/**
	 * Round key r occupies bytes r*16 to r*16+15. keyExpansion fills all 176 bytes before any
	 * round reads them.
	 */
	private final byte EXP_KEYS[] = new byte[176];

	private final byte[][] State = new byte[4][4];
	private final byte[][] CurrentKey = new byte[4][4];

	private byte[] ASM_input;
	private byte[] ASM_key;

	/**
	 * Encrypts exactly one 16-byte block with a 16-byte key and returns a new 16-byte array. Both
	 * inputs are cloned first, so the caller's arrays are never changed. Only the first 16 bytes
	 * of each are read, and shorter arrays throw ArrayIndexOutOfBoundsException. A null argument
	 * throws NullPointerException at clone. The key schedule is rebuilt on every call.
	 */
	public byte[] AES128_Encrypt(byte[] Hashed_Key, byte[] data) {
		ASM_key = Hashed_Key.clone();
		ASM_input = data.clone();

		return ASM_AES128_Encrypt();
	}
	
	public byte[] AES128_Decrypt(byte[] Hashed_Key, byte[] data) {
		ASM_key = Hashed_Key.clone();
		ASM_input = data.clone();

		return ASM_AES128_Decrypt();
	}

	/**
	 * Runs the rounds in reverse: round key Nr first, then rounds Nr-1 down to 1, then a last
	 * round with no invMixColumns and round key 0.
	 */
	private byte[] ASM_AES128_Decrypt() {

		keyExpansion(ASM_key);
		stateIn(ASM_input);

		loadKeysExp(Nr);
		addRoundKey();

		// This is the straight inverse cipher, so in each middle round invMixColumns must come
		// after addRoundKey. The round keys are not pre-mixed, so putting invMixColumns first
		// would give wrong plaintext. invShiftRows and invSubBytes both act on single bytes, so
		// those two may swap order.
		for (int r = Nr - 1; r > 0; r--) {
			invShiftRows();

			invSubBytes();

			loadKeysExp(r);
			addRoundKey();
			invMixColumns();
		}
		invShiftRows();

		invSubBytes();

		loadKeysExp(0);
		addRoundKey();

		return stateOut();

	}

	/**
	 * Multiplies two field bytes using the log and exp tables. Zero has no logarithm, so y == 0
	 * returns 0 at once. x is not checked; every caller passes a nonzero constant (0x09, 0x0b,
	 * 0x0d or 0x0e).
	 */
	private byte FFMultiply(int x, byte y) {
		int temp_result;
		int temp_result_check;
		if ((y) == ((byte) 0)) {
			return ((byte) 0);
		} else {
			// The two logs are each at most 0xFF, so their sum fits in 9 bits.
			temp_result_check = ByteUtils.getInteger(log_table[ByteUtils
					.getInteger(ByteUtils.getByte(x))]) + ByteUtils.getInteger(log_table[ByteUtils.getInteger(y)]);
			temp_result = temp_result_check & 0xFF;
			// When the sum reaches 256 or more, keeping the low byte and adding 1 gives the sum
			// minus 255. This reduces the exponent modulo 255. For example, 0x1F0 (496) becomes
			// 0xF0 + 1 = 0xF1 (241), which is 496 - 255. Index 255 is valid because exp_table has
			// 256 entries.
			if ((temp_result_check & 0xFF00) != 0) {
				temp_result = temp_result + 1;
			}
			return exp_table[temp_result & 0xFF];
		}
	}

	/**
	 * Multiplies each column by the inverse mix matrix rows (0e 0b 0d 09), each row rotated one
	 * place. All four results are computed from the old column into aux0 to aux3 before any State
	 * byte is written back, because each result reads the whole old column.
	 */
	private void invMixColumns() {
		byte aux0 = ByteUtils
				.getByte((FFMultiply(0x0e, State[0][0]) ^ FFMultiply(0x0b, State[1][0])
						^ FFMultiply(0x0d, State[2][0]) ^ FFMultiply(0x09,
						State[3][0])));

		byte aux1 = ByteUtils
				.getByte((FFMultiply(0x09, State[0][0]) ^ FFMultiply(0x0e, State[1][0])
						^ FFMultiply(0x0b, State[2][0]) ^ FFMultiply(0x0d,
						State[3][0])));

		byte aux2 = ByteUtils
				.getByte((FFMultiply(0x0d, State[0][0]) ^ FFMultiply(0x09, State[1][0])
						^ FFMultiply(0x0e, State[2][0]) ^ FFMultiply(0x0b,
						State[3][0])));

		byte aux3 = ByteUtils
				.getByte((FFMultiply(0x0b, State[0][0]) ^ FFMultiply(0x0d, State[1][0])
						^ FFMultiply(0x09, State[2][0]) ^ FFMultiply(0x0e,
						State[3][0])));
		State[0][0] = aux0;
		State[1][0] = aux1;
		State[2][0] = aux2;
		State[3][0] = aux3;

		aux0 = ByteUtils
				.getByte((FFMultiply(0x0e, State[0][1]) ^ FFMultiply(0x0b, State[1][1])
						^ FFMultiply(0x0d, State[2][1]) ^ FFMultiply(0x09,
						State[3][1])));

		aux1 = ByteUtils
				.getByte((FFMultiply(0x09, State[0][1]) ^ FFMultiply(0x0e, State[1][1])
						^ FFMultiply(0x0b, State[2][1]) ^ FFMultiply(0x0d,
						State[3][1])));

		aux2 = ByteUtils
				.getByte((FFMultiply(0x0d, State[0][1]) ^ FFMultiply(0x09, State[1][1])
						^ FFMultiply(0x0e, State[2][1]) ^ FFMultiply(0x0b,
						State[3][1])));

		aux3 = ByteUtils
				.getByte((FFMultiply(0x0b, State[0][1]) ^ FFMultiply(0x0d, State[1][1])
						^ FFMultiply(0x09, State[2][1]) ^ FFMultiply(0x0e,
						State[3][1])));
		State[0][1] = aux0;
		State[1][1] = aux1;
		State[2][1] = aux2;
		State[3][1] = aux3;

		aux0 = ByteUtils
				.getByte((FFMultiply(0x0e, State[0][2]) ^ FFMultiply(0x0b, State[1][2])
						^ FFMultiply(0x0d, State[2][2]) ^ FFMultiply(0x09,
						State[3][2])));

		aux1 = ByteUtils
				.getByte((FFMultiply(0x09, State[0][2]) ^ FFMultiply(0x0e, State[1][2])
						^ FFMultiply(0x0b, State[2][2]) ^ FFMultiply(0x0d,
						State[3][2])));

		aux2 = ByteUtils
				.getByte((FFMultiply(0x0d, State[0][2]) ^ FFMultiply(0x09, State[1][2])
						^ FFMultiply(0x0e, State[2][2]) ^ FFMultiply(0x0b,
						State[3][2])));

		aux3 = ByteUtils
				.getByte((FFMultiply(0x0b, State[0][2]) ^ FFMultiply(0x0d, State[1][2])
						^ FFMultiply(0x09, State[2][2]) ^ FFMultiply(0x0e,
						State[3][2])));
		State[0][2] = aux0;
		State[1][2] = aux1;
		State[2][2] = aux2;
		State[3][2] = aux3;

		aux0 = ByteUtils
				.getByte((FFMultiply(0x0e, State[0][3]) ^ FFMultiply(0x0b, State[1][3])
						^ FFMultiply(0x0d, State[2][3]) ^ FFMultiply(0x09,
						State[3][3])));

		aux1 = ByteUtils
				.getByte((FFMultiply(0x09, State[0][3]) ^ FFMultiply(0x0e, State[1][3])
						^ FFMultiply(0x0b, State[2][3]) ^ FFMultiply(0x0d,
						State[3][3])));

		aux2 = ByteUtils
				.getByte((FFMultiply(0x0d, State[0][3]) ^ FFMultiply(0x09, State[1][3])
						^ FFMultiply(0x0e, State[2][3]) ^ FFMultiply(0x0b,
						State[3][3])));

		aux3 = ByteUtils
				.getByte((FFMultiply(0x0b, State[0][3]) ^ FFMultiply(0x0d, State[1][3])
						^ FFMultiply(0x09, State[2][3]) ^ FFMultiply(0x0e,
						State[3][3])));
		State[0][3] = aux0;
		State[1][3] = aux1;
		State[2][3] = aux2;
		State[3][3] = aux3;
	}

	/**
	 * Maps every State byte through InvSbox, undoing subBytes. ByteUtils.getInteger is used here
	 * as the array index for a signed byte.
	 */
	private void invSubBytes() {
		State[0][0] = InvSbox[ByteUtils.getInteger(State[0][0])];
		State[0][1] = InvSbox[ByteUtils.getInteger(State[0][1])];
		State[0][2] = InvSbox[ByteUtils.getInteger(State[0][2])];
		State[0][3] = InvSbox[ByteUtils.getInteger(State[0][3])];

		State[1][0] = InvSbox[ByteUtils.getInteger(State[1][0])];
		State[1][1] = InvSbox[ByteUtils.getInteger(State[1][1])];
		State[1][2] = InvSbox[ByteUtils.getInteger(State[1][2])];
		State[1][3] = InvSbox[ByteUtils.getInteger(State[1][3])];

		State[2][0] = InvSbox[ByteUtils.getInteger(State[2][0])];
		State[2][1] = InvSbox[ByteUtils.getInteger(State[2][1])];
		State[2][2] = InvSbox[ByteUtils.getInteger(State[2][2])];
		State[2][3] = InvSbox[ByteUtils.getInteger(State[2][3])];

		State[3][0] = InvSbox[ByteUtils.getInteger(State[3][0])];
		State[3][1] = InvSbox[ByteUtils.getInteger(State[3][1])];
		State[3][2] = InvSbox[ByteUtils.getInteger(State[3][2])];
		State[3][3] = InvSbox[ByteUtils.getInteger(State[3][3])];
	}

	/**
	 * Rotates row r right by r places, undoing shiftRows. Row 0 stays fixed. The second index of
	 * State is the column, so each step moves one byte along a row.
	 */
	private void invShiftRows() {
		byte hold; /* Needed if we want to Substitute as we shift */
		/* Begin INV ROTATE 1st Row (by 1) */
		hold = State[1][3]; // The array is in "column major format" thus we are
							// rotating the Rows (little-endian)
		// Column 0 Row 1 is at State[1][0]
		State[1][3] = State[1][2];
		State[1][2] = State[1][1];
		State[1][1] = State[1][0];
		State[1][0] = hold;
		/* End INV ROTATE 1st Row (by 1) */

		/* Begin INV ROTATE 2nd Row (by 2) */
		hold = State[2][2];
		State[2][2] = State[2][0];
		State[2][0] = hold;

		hold = State[2][3];
		State[2][3] = State[2][1];
		State[2][1] = hold;

		/* End INV ROTATE 2nd Row (by 2) */

		/* Begin INV ROTATE 3rd Row (by 3) */
		hold = State[3][0];
		State[3][0] = State[3][1];
		State[3][1] = State[3][2];
		State[3][2] = State[3][3];
		State[3][3] = hold;

	}

	/**
	 * Runs round key 0, then Nr-1 full rounds, then a last round with no MixColumns and round key
	 * Nr.
	 */
	private byte[] ASM_AES128_Encrypt() {
		keyExpansion(ASM_key);
		stateIn(ASM_input);

		loadKeysExp(0);
		addRoundKey();

		// Rounds 1 to Nr-1 each include MixColumns. The final round after the loop must skip it to
		// match the decryptor.
		for (int r = 1; r < Nr; r++) {
			subBytes();
			shiftRows();

			MixColumns();

			loadKeysExp(r);
			addRoundKey();
		}
		subBytes();

		shiftRows();

		loadKeysExp(Nr);
		addRoundKey();

		return stateOut();

	}

	private void MixColumns() {
		/* Begin MixColumns 1st Column */

		/* Temporary Registers */
		byte aux0;
		byte aux1;
		byte aux2;
		byte aux3;

		/* MIX COLUMN 0 - We want to manipulate the 4 bytes in 1 column at */
		/* a time. */
		/* Basically we are matrix multiplying the following: */
		/* From: To: */
		/* |b07| |2 3 1 1| |state[0][0]| */
		/* |b17| = |1 2 3 1| |state[1][0]| */
		/* |b27| |1 1 2 3| |state[2][0]| */
		/* |b37| |3 1 1 2| |state[3][0]| */

		aux1 = ByteUtils.getByte(State[0][0] ^ State[1][0]); /* Retained xor results which is used twice to compute one column */
		aux3 = ByteUtils.getByte(State[2][0] ^ State[3][0]); /* Retained xor results which is used twice to compute one column */
		aux0 = ByteUtils.getByte(aux1 ^ aux3); /* Retained xor results */
		aux2 = ByteUtils.getByte(State[2][0] ^ State[1][0]); /* Retained xor results which is used twice to compute one column */

		// The raw pair XORs are not needed after this point, so they are doubled in place.
		aux1 = xtime(aux1); /* This states that the result is used only once so we can overwrite it */
		aux2 = xtime(aux2); /*This states that the result is used only once so we can overwrite it */
		aux3 = xtime(aux3); /*This states that the result is used only once so we can overwrite it */

		State[0][0] = ByteUtils
				.getByte(aux0 ^ aux1 ^ State[0][0]);
		State[1][0] = ByteUtils
				.getByte(aux0 ^ aux2 ^ State[1][0]);
		State[2][0] = ByteUtils
				.getByte(aux0 ^ aux3 ^ State[2][0]);
		// Each matrix row sums to 2^3^1^1 = 1, so the XOR of a column is unchanged by the mix.
		// That lets new s3 come from aux0 and the three new bytes. It must be computed last, after
		// rows 0 to 2 are already overwritten.
		State[3][0] = ByteUtils
				.getByte(State[0][0] ^ State[1][0] ^ State[2][0] ^ aux0);

		/* End MixColumns 1st Column */

		/* Begin MixColumns 2nd Column */

		/* MIX COLUMN 1 - We want to manipulate the 4 bytes in 1 column at */
		/* a time. */
		/* Basically we are matrix multiplying the following: */
		/* From: To: */
		/* |b07| |2 3 1 1| |state[0][1]| */
		/* |b17| = |1 2 3 1| |state[1][1]| */
		/* |b27| |1 1 2 3| |state[2][1]| */
		/* |b37| |3 1 1 2| |state[3][1]| */

		aux1 = ByteUtils.getByte(State[0][1] ^ State[1][1]); /* Retained xor results which is used twice to compute one column */
		aux3 = ByteUtils.getByte(State[2][1] ^ State[3][1]); /* Retained xor results which is used twice to compute one column */
		aux0 = ByteUtils.getByte(aux1 ^ aux3); /* Retained xor results */
		aux2 = ByteUtils.getByte(State[2][1] ^ State[1][1]); /* Retained xor results which is used twice to compute one column */

		aux1 = xtime(aux1); /* This states that the result is used only once so we can overwrite it */
		aux2 = xtime(aux2); /* This states that the result is used only once so we can overwrite it */
		aux3 = xtime(aux3); /* This states that the result is used only once so we can overwrite it */

		State[0][1] = ByteUtils
				.getByte(aux0 ^ aux1 ^ State[0][1]);
		State[1][1] = ByteUtils
				.getByte(aux0 ^ aux2 ^ State[1][1]);
		State[2][1] = ByteUtils
				.getByte(aux0 ^ aux3 ^ State[2][1]);
		State[3][1] = ByteUtils
				.getByte(State[0][1] ^ State[1][1] ^ State[2][1] ^ aux0);
		/* End MixColumns 2nd Column */

		/* Begin MixColumns 3rd Column */

		/* MIX COLUMN 2 - We want to manipulate the 4 bytes in 1 column at */
		/* a time. */
		/* Basically we are matrix multiplying the following: */
		/* From: To: */
		/* |b07| |2 3 1 1| |state[0][2]| */
		/* |b17| = |1 2 3 1| |state[1][2]| */
		/* |b27| |1 1 2 3| |state[2][2]| */
		/* |b37| |3 1 1 2| |state[3][2]| */

		aux1 = ByteUtils.getByte(State[0][2] ^ State[1][2]); /* Retained xor results which is used twice to compute one column */
		aux3 = ByteUtils.getByte(State[2][2] ^ State[3][2]); /* Retained xor results which is used twice to compute one column */
		aux0 = ByteUtils.getByte(aux1 ^ aux3); /* Retained xor results */
		aux2 = ByteUtils.getByte(State[2][2] ^ State[1][2]); /* Retained xor results which is used twice to compute one column */

		aux1 = xtime(aux1); /* This states that the result is used only once so we can overwrite it */
		aux2 = xtime(aux2); /* This states that the result is used only once so we can overwrite it */
		aux3 = xtime(aux3); /* This states that the result is used only once so we can overwrite it */

		State[0][2] = ByteUtils
				.getByte(aux0 ^ aux1 ^ State[0][2]);

		State[1][2] = ByteUtils
				.getByte(aux0 ^ aux2 ^ State[1][2]);
		State[2][2] = ByteUtils
				.getByte(aux0 ^ aux3 ^ State[2][2]);
		State[3][2] = ByteUtils
				.getByte(State[0][2] ^ State[1][2] ^ State[2][2] ^ aux0);

		/* End MixColumns 3rd Column */
		/* Begin MixColumns 4th Column */

		/* MIX COLUMN 3 - We want to manipulate the 4 bytes in 1 column at */
		/* a time. */
		/* Basically we are matrix multiplying the following: */
		/* From: To: */
		/* |b07| |2 3 1 1| |state[0][3]| */
		/* |b17| = |1 2 3 1| |state[1][3]| */
		/* |b27| |1 1 2 3| |state[2][3]| */
		/* |b37| |3 1 1 2| |state[3][3]| */

		aux1 = ByteUtils.getByte(State[0][3] ^ State[1][3]); /* Retained xor results which is used twice to compute one column */
		aux3 = ByteUtils.getByte(State[2][3] ^ State[3][3]); /* Retained xor results which is used twice to compute one column */
		aux0 = ByteUtils.getByte(aux1 ^ aux3); /* Retained xor results */
		aux2 = ByteUtils.getByte(State[2][3] ^ State[1][3]); /* Retained xor results which is used twice to compute one column */

		aux1 = xtime(aux1); /* This states that the result is used only once so we can overwrite it */
		aux2 = xtime(aux2); /* This states that the result is used only once so we can overwrite it */
		aux3 = xtime(aux3); /* This states that the result is used only once so we can overwrite it */

		State[0][3] = ByteUtils
				.getByte(aux0 ^ aux1 ^ State[0][3]);

		State[1][3] = ByteUtils
				.getByte(aux0 ^ aux2 ^ State[1][3]);
		State[2][3] = ByteUtils
				.getByte(aux0 ^ aux3 ^ State[2][3]);
		State[3][3] = ByteUtils
				.getByte(State[0][3] ^ State[1][3] ^ State[2][3] ^ aux0);
		/* End MixColumns 4th Column */

	}

	/**
	 * Multiplies by 2 in the AES field. If the top bit is set, the shifted byte is reduced with
	 * 0x1B. For example, 0x57 becomes 0xAE, and 0x80 becomes 0x00 ^ 0x1B = 0x1B.
	 */
	private byte xtime(byte inputDat) {
		byte shift_result = ByteUtils.getByte(inputDat << 1);
		if ((inputDat & (byte) 0x80) != 0) {
			return (byte) (shift_result ^ (byte) 0x1B);
		} else {
			return shift_result;
		}
	}

	/**
	 * Rotates row r left by r places, so State[r][c] takes the byte from column (c + r) mod 4. Row
	 * 0 stays fixed. hold keeps the byte that would be overwritten first in each rotation.
	 */
	private void shiftRows() {
		byte hold; /* Needed if we want to Substitute as we shift */
		/* Begin ROTATE 1st Row (by 1) */
		hold = State[1][0]; // The array is in "column major format" thus we are
							// rotating the Rows (little-endian)
		// Column 0 Row 1 is at State[1][0]
		State[1][0] = State[1][1];
		State[1][1] = State[1][2];
		State[1][2] = State[1][3];
		State[1][3] = hold;
		/* End ROTATE 1st Row (by 1) */

		/* Begin ROTATE 2nd Row (by 2) */
		hold = State[2][0];
		State[2][0] = State[2][2];
		State[2][2] = hold;

		hold = State[2][1];
		State[2][1] = State[2][3];
		State[2][3] = hold;

		/* End ROTATE 2nd Row (by 2) */

		/* Begin ROTATE 3rd Row (by 3) */
		hold = State[3][3];
		State[3][3] = State[3][2];
		State[3][2] = State[3][1];
		State[3][1] = State[3][0];
		State[3][0] = hold;

	}

	/**
	 * Maps every State byte through Sbox. The signed byte is turned into an index from 0 to 255 by
	 * ByteUtils.getInteger before the lookup.
	 */
	private void subBytes() {
		State[0][0] = Sbox[ByteUtils.getInteger(State[0][0])];
		State[0][1] = Sbox[ByteUtils.getInteger(State[0][1])];
		State[0][2] = Sbox[ByteUtils.getInteger(State[0][2])];
		State[0][3] = Sbox[ByteUtils.getInteger(State[0][3])];

		State[1][0] = Sbox[ByteUtils.getInteger(State[1][0])];
		State[1][1] = Sbox[ByteUtils.getInteger(State[1][1])];
		State[1][2] = Sbox[ByteUtils.getInteger(State[1][2])];
		State[1][3] = Sbox[ByteUtils.getInteger(State[1][3])];

		State[2][0] = Sbox[ByteUtils.getInteger(State[2][0])];
		State[2][1] = Sbox[ByteUtils.getInteger(State[2][1])];
		State[2][2] = Sbox[ByteUtils.getInteger(State[2][2])];
		State[2][3] = Sbox[ByteUtils.getInteger(State[2][3])];

		State[3][0] = Sbox[ByteUtils.getInteger(State[3][0])];
		State[3][1] = Sbox[ByteUtils.getInteger(State[3][1])];
		State[3][2] = Sbox[ByteUtils.getInteger(State[3][2])];
		State[3][3] = Sbox[ByteUtils.getInteger(State[3][3])];
	}

	/**
	 * XOR is its own inverse, so encryption and decryption both use this same step with
	 * CurrentKey.
	 */
	private void addRoundKey() {
		State[0][0] = (byte) (State[0][0] ^ CurrentKey[0][0]);
		State[0][1] = (byte) (State[0][1] ^ CurrentKey[0][1]);
		State[0][2] = (byte) (State[0][2] ^ CurrentKey[0][2]);
		State[0][3] = (byte) (State[0][3] ^ CurrentKey[0][3]);

		State[1][0] = (byte) (State[1][0] ^ CurrentKey[1][0]);
		State[1][1] = (byte) (State[1][1] ^ CurrentKey[1][1]);
		State[1][2] = (byte) (State[1][2] ^ CurrentKey[1][2]);
		State[1][3] = (byte) (State[1][3] ^ CurrentKey[1][3]);

		State[2][0] = (byte) (State[2][0] ^ CurrentKey[2][0]);
		State[2][1] = (byte) (State[2][1] ^ CurrentKey[2][1]);
		State[2][2] = (byte) (State[2][2] ^ CurrentKey[2][2]);
		State[2][3] = (byte) (State[2][3] ^ CurrentKey[2][3]);

		State[3][0] = (byte) (State[3][0] ^ CurrentKey[3][0]);
		State[3][1] = (byte) (State[3][1] ^ CurrentKey[3][1]);
		State[3][2] = (byte) (State[3][2] ^ CurrentKey[3][2]);
		State[3][3] = (byte) (State[3][3] ^ CurrentKey[3][3]);
	}

	/**
	 * Copies round key `round` into CurrentKey in the same column-major layout as stateIn. The
	 * offset is round*16, at most 160 for round 10, so the & 0xFF masks never change the index.
	 * Valid rounds are 0 to Nr.
	 */
	private void loadKeysExp(int round) {

		int offset = (round * 4 * Nb) & 0xFF;

		CurrentKey[0][0] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[1][0] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[2][0] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[3][0] = EXP_KEYS[(offset++) & 0xFF];

		CurrentKey[0][1] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[1][1] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[2][1] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[3][1] = EXP_KEYS[(offset++) & 0xFF];

		CurrentKey[0][2] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[1][2] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[2][2] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[3][2] = EXP_KEYS[(offset++) & 0xFF];

		CurrentKey[0][3] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[1][3] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[2][3] = EXP_KEYS[(offset++) & 0xFF];
		CurrentKey[3][3] = EXP_KEYS[(offset++) & 0xFF];

	}

	/**
	 * Builds 44 four-byte words: the first Nk come straight from the key, and each later word is
	 * w[i-Nk] XOR a transform of w[i-1]. ext_key needs at least 16 bytes.
	 */
	private void keyExpansion(byte[] ext_key) {

		word[] w = new word[4 /* Nb */* (Nr + 1)];

		for (int i = 0, len_i = Nb * (Nr + 1); i < len_i; i++) {
			w[i] = new word();
		}

		byte Rcon2idx;

		// For words 0 to Nk-1 word w[i] = ext_key bytes of i
		for (int i = 0, len_i = Nk; i < len_i; i++) {

			w[i].b0 = ext_key[(i * 4)];
			w[i].b1 = ext_key[(i * 4) + 1];
			w[i].b2 = ext_key[(i * 4) + 2];
			w[i].b3 = ext_key[(i * 4) + 3];
		}
		for (int i = Nk, len_i = Nb * (Nr + 1); i < len_i; i++) {
			// Cloned so that rotating and substituting tempword leaves w[i-1] unchanged, since the
			// final step still reads it through w[i-Nk] for later words.
			word tempword = w[i - 1].clone();
			// Every fourth word, the previous word is rotated left one byte, each byte is passed
			// through Sbox, and Rcon is XORed into the first byte only.
			if (i % Nk == 0) {
				// Shift Bytes
				byte tempbyte;

				tempbyte = tempword.b0;
				tempword.b0 = tempword.b1;
				tempword.b1 = tempword.b2;
				tempword.b2 = tempword.b3;
				tempword.b3 = tempbyte;

				// subword SBox
				tempword.b0 = Sbox[ByteUtils.getInteger(tempword.b0)];
				tempword.b1 = Sbox[ByteUtils.getInteger(tempword.b1)];
				tempword.b2 = Sbox[ByteUtils.getInteger(tempword.b2)];
				tempword.b3 = Sbox[ByteUtils.getInteger(tempword.b3)];

				// i runs over 4, 8 … 40, so the index runs from 0 to 9 and covers all ten Rcon
				// entries.
				Rcon2idx = Rcon[i / Nk - 1];

				tempword.b0 = (byte) (tempword.b0 ^ Rcon2idx);

			}

			w[i].b0 = ByteUtils.getByte(w[i - Nk].b0 ^ tempword.b0);
			w[i].b1 = ByteUtils.getByte(w[i - Nk].b1 ^ tempword.b1);
			w[i].b2 = ByteUtils.getByte(w[i - Nk].b2 ^ tempword.b2);
			w[i].b3 = ByteUtils.getByte(w[i - Nk].b3 ^ tempword.b3);
		}

		// The words are written out in order, 4 bytes each: 44 * 4 = 176 bytes, which fills
		// EXP_KEYS exactly.
		for (int i = 0, len_i = Nb * (Nr + 1); i < len_i; i++) {
			EXP_KEYS[i * 4] = w[i].b0;
			EXP_KEYS[i * 4 + 1] = w[i].b1;
			EXP_KEYS[i * 4 + 2] = w[i].b2;
			EXP_KEYS[i * 4 + 3] = w[i].b3;

		}
	}

	/**
	 * The input is read column-major: in[0..3] become column 0, in[4..7] become column 1, and so
	 * on. loadKeysExp and stateOut use the same layout, so all three must change together.
	 */
	private void stateIn(byte[] in) {
		int j = 0;

		for (int i = 0, leni = Nb, lenj = 4; i < leni; i++) {
			for (j = 0; j < lenj; j++) {
				State[j][i] = in[((i * 4) + j)];
			}
		} /* Copy input array(in) into AES State array(State) */
	}

	/**
	 * The inverse of stateIn. It returns a fresh array, so callers never see the internal State.
	 */
	private byte[] stateOut() {
		byte[] out = new byte[16];
		int j = 0;
		for (int i = 0, leni = Nb, lenj = 4; i < leni; i++) {
			for (j = 0; j < lenj; j++) {
				out[((i * 4) + j)] = State[j][i];
			}
		} /* Copy AES State array(State) into output array(out) */
		return out;
	}

	/**
	 * Holds one key-schedule word as four bytes, in the order they are written into EXP_KEYS.
	 */
	class word {
		byte b0;
		byte b1;
		byte b2;
		byte b3;

		/**
		 * Copies all four bytes into a new word, so changes to the copy never reach the original.
		 */
		@Override
		protected word clone() {
			word w = new word();
			w.b0 = b0;
			w.b1 = b1;
			w.b2 = b2;
			w.b3 = b3;
			return w;
		}
	}
}
