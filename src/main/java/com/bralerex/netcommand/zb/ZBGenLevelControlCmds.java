/*
 * Builds level-control cluster commands: move to level, move, step, stop, and the "with on/off"
 * variant of each. Each method packs its arguments into bytes for setSpecificCommand. Transition
 * times are given in seconds and sent as tenths of a second in two bytes. The class reads the
 * current-level attribute back into a cached int, accepts incoming specific commands without
 * inspecting them, and registers no menu items.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;

public class ZBGenLevelControlCmds extends ZBBaseCommand {

	public static final int 	COMMAND_ID 						= 0x08;
	// 属性Id
	public static final int 	COMMAND_ATTRIBUTE_CURRENT_LEVEL = 0x00;
	// Command Id
	public static final byte 	COMMAND_LEVEL_MOVE_TO_LEVEL = 0x00;
	public static final byte 	COMMAND_LEVEL_MOVE= 0x01;
	public static final byte 	COMMAND_LEVEL_STEP= 0x02;
	public static final byte 	COMMAND_LEVEL_STOP= 0x03;
	public static final byte 	COMMAND_LEVEL_MOVE_TO_LEVEL_WITH_ON_OFF = 0x04;
	public static final byte 	COMMAND_LEVEL_MOVE_WITH_ON_OFF = 0x05;
	public static final byte 	COMMAND_LEVEL_STEP_WITH_ON_OFF = 0x06;
	public static final byte 	COMMAND_LEVEL_STOP_WITH_ON_OFF = 0x07;
	
	public static final byte 	LEVEL_MOVE_UP 					= 0x00;
	public static final byte 	LEVEL_MOVE_DOWN 				= 0x01;
	
	public static final byte 	LEVEL_STEP_UP 					= 0x00;
	public static final byte 	LEVEL_STEP_DOWN 				= 0x01;
	
	public static final int MIN_LEVEL = 0x01;
	public static final int MAX_LEVEL = 0xFE;

	/**
	 * Holds the value from the last current-level read response, and stays 0 (the Java default)
	 * until one arrives.
	 */
	private int currentLevel;
	
	public ZBGenLevelControlCmds(){
		super(COMMAND_ID);
	}
	
	public void requestCurrentLevel(){
		readCommand(COMMAND_ATTRIBUTE_CURRENT_LEVEL);
	}
	/**
	 * 将亮度调节到固定的值上
	 * @param brightness 亮度值
	 * @param time 过渡时间（秒）
	 */
	public void moveToLevel(int brightness, float time){
		byte brightnessByte = ByteUtils.getByte(brightness);
		// Converts seconds to tenths and truncates through the int cast, so 1.5 s becomes 15 and
		// 0.25 s becomes 2. Only two bytes of the encoded value go into the payload.
		byte[] timeBytes = ByteUtils.getBytes((int) (time * 10));
		setSpecificCommand(COMMAND_LEVEL_MOVE_TO_LEVEL, brightnessByte, timeBytes[0], timeBytes[1]);
	}
	/**
	 * 以固定速率Move to your level
	 * @param direction 方向
	 * @param rate 速率的值
	 */
	public void startMove(byte direction, byte rate){
		// direction is expected to be LEVEL_MOVE_UP or LEVEL_MOVE_DOWN, and both it and rate are
		// sent as raw bytes.
		setSpecificCommand(COMMAND_LEVEL_MOVE, direction, rate);
	}
	/**
	 *  move step
	 * @param stepMode 步长方式
	 * @param stepSize 数值
	 * @param transitionTime 过渡时间
	 */
	public void startStep(byte stepMode, byte stepSize, float transitionTime){
		// Uses the same seconds-to-tenths truncation as moveToLevel, placed after the step mode
		// and step size bytes.
		byte[] timeBytes = ByteUtils.getBytes((int) (transitionTime * 10));
		setSpecificCommand(COMMAND_LEVEL_STEP, stepMode, stepSize, timeBytes[0], timeBytes[1]);
	}
	/**
	 * stop any usage of move
	 */
	public void stopMoveOrStep(){
		// The stop command carries no payload bytes.
		setSpecificCommand(COMMAND_LEVEL_STOP);
	}
	/**
	 * move to your level
	 * @param level 亮度
	 * @param transitionTime 时间
	 */
	public void moveToLevelWithOnOff(int level, float transitionTime){
		byte brightnessByte = ByteUtils.getByte(level);
		// Same encoding as moveToLevel, but sent under the with-on/off command id.
		byte[] timeBytes = ByteUtils.getBytes((int) (transitionTime * 10));
		setSpecificCommand(COMMAND_LEVEL_MOVE_TO_LEVEL_WITH_ON_OFF, brightnessByte, timeBytes[0], timeBytes[1]);
	}
	/**
	 * start move
	 * @param moveMode
	 * @param rate
	 */
	public void startMoveWithOnOff(byte moveMode, byte rate){
		setSpecificCommand(COMMAND_LEVEL_MOVE_WITH_ON_OFF, moveMode, rate);
	}
	/**
	 * start step
	 * @param stepMode
	 * @param stepSize
	 * @param transitionTime 过渡时间
	 */
	public void startStepWithOnOff(byte stepMode, byte stepSize, float transitionTime){
		// Same layout as startStep, sent under the with-on/off command id.
		byte[] timeBytes = ByteUtils.getBytes((int) (transitionTime * 10));
		setSpecificCommand(COMMAND_LEVEL_STEP_WITH_ON_OFF, stepMode, stepSize, timeBytes[0], timeBytes[1]);
	}
	/**
	 * stop move or step
	 */
	public void stopMoveOrStepWithOnOff(){
		setSpecificCommand(COMMAND_LEVEL_STOP_WITH_ON_OFF);
	}
	/**
	 * 当前的亮度值
	 * @return 亮度
	 */
	public int getCurrentLevel(){
		return currentLevel;
	}
	@Override
	protected boolean parserReadRsp(int attrid, byte[] bs, int code) {
		boolean b = true;
		switch (attrid) {
		case COMMAND_ATTRIBUTE_CURRENT_LEVEL:{
			// Only the current-level attribute is decoded, and any other attribute id returns
			// false.
			currentLevel = ByteUtils.getInteger(bs);
			break;
		}
		default:
			b = false;
			break;
		}
		return b;
	}
	@Override
	protected boolean parserSpecificCommand(byte commandid, byte[] bs, int code) {
		boolean b = true;
		return b;
	}
	@Override
	public void onCmdClick(int id) {
		
	}

	@Override
	public String getCmdName() {
		return "Gen Level Control";
	}

}
