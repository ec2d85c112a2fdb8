/*
 * Turns motor actions into commands on the inherited multilevel switch control. Direction A calls
 * close(), direction B calls open() and stop calls stopLeveChange(), and each is followed by
 * sendCommand. A move action may carry "action_duration_millsec", which schedules a timer that
 * sends a stop when it expires. mMoveSeq ties each timer to the move that created it, so only the
 * latest move's timer acts. Multilevel level reports from the device become on or off actions, and
 * every other command goes to the parent.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwMotorControllerADirectionAction;
import com.valnofen.json.action.ZwMotorControllerBDirectionAction;
import com.valnofen.json.action.ZwMotorControllerStopAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

//魔窗电机
@IZwManuFactoryDevicePlugTag(manufactoryId=0x0149,productId=0x0204,productType=0x14,specificType=0x01FF)
public class ZwDevWidomRollerShutter extends ZwDevMultiLevelSwitchNoSpecificPlug{
	protected ZwAllSwitchCmdCtrlV1 mZwAllSwitchCmdCtrlV1=new ZwAllSwitchCmdCtrlV1();//添加all on all off命令，如果设备不支持，可以不加入，需参考设备文档
	protected ZwBinarySwitchCmdCtrlV1 mZwBinarySwitchCmdCtrlV1=new ZwBinarySwitchCmdCtrlV1();//开关命令，有些电机不支持
	/**
	 * Counts A and B moves. Each timer keeps the value it saw and compares it when it expires, and
	 * volatile makes the latest increment visible to whatever thread runs the timer.
	 */
	private volatile int mMoveSeq;
	@Override
	protected void onInitAll() {
		super.onInitAll();//初始化其他一些信息，这句最好放到最上面
		addCommandControl(mZwAllSwitchCmdCtrlV1);//这句话会把all on all off命令加入到设备中，设备可以具有这个命令，如果设备不支持，可以不加入，需参考设备文档
	}


	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		boolean retValue=false;//首先设置返回值为false
		if(ZwMotorControllerADirectionAction.ACTION_NAME.equals(actionName)){//A方向运动
			mMultiSwitchCmdCtrlV1.close();
			// Incremented before DelayStop so the new timer captures the new value. For example, a
			// 3000 ms move sets seq to 1, a second move before that timer fires sets seq to 2, and
			// the first timer then finds 1≠2 and does nothing.
			mMoveSeq++;
			Object df=action.getParameter("action_duration_millsec");
			// The parameter must be an Integer for this cast to succeed, and the timer is
			// registered before the move command is sent.
			if(df!=null)DelayStop((int)df);
			retValue=sendCommand(mMultiSwitchCmdCtrlV1);
		}else if(ZwMotorControllerBDirectionAction.ACTION_NAME.equals(actionName)){//B方向运动
			mMultiSwitchCmdCtrlV1.open();
			mMoveSeq++;
			Object df=action.getParameter("action_duration_millsec");
			if(df!=null)DelayStop((int)df);
			retValue=sendCommand(mMultiSwitchCmdCtrlV1);
		}else if(ZwMotorControllerStopAction.ACTION_NAME.equals(actionName)){//停止运动
			// Stop leaves mMoveSeq unchanged, so a pending timer from the last move still fires
			// and sends a second stop.
			mMultiSwitchCmdCtrlV1.stopLeveChange();
			retValue=sendCommand(mMultiSwitchCmdCtrlV1);
		}

		return retValue;
	}
	//在指定毫秒后停止电机
	private void DelayStop(int timeMills){
		// When the node expires, beDead reuses the shared multilevel control, overwriting whatever
		// command it last held; a timer whose move was replaced by a later move does nothing.
		final int seq=mMoveSeq;
		addTimeNode(new TimeNodeManager.TimeNode() {
			@Override
			protected void beDead() {
				if(seq!=mMoveSeq)return;
				mMultiSwitchCmdCtrlV1.stopLeveChange();
				sendCommand(mMultiSwitchCmdCtrlV1);
			}
			@Override
			protected void beBorn() {
			}
		},timeMills);
	}
	@Override
	protected boolean onDealedDeviceCommand(byte commandClassId, byte commandMethod, ZwBaseCmdControl dealedCmdCtrl) {
		boolean retValue=false;
		switch(commandClassId){
		case 0x26:{//多级开关
			if(commandMethod==0x03){//多级开关状态上报
				// Any nonzero level, for example 50, is reported as on with level 50; only zero
				// becomes off.
				int value=ByteUtils.getInteger(((ZwMultiSwitchCmdCtrlV1)dealedCmdCtrl).getCurrentLevel());
				if(value!=0){
					ZwSwitchOnAction switchOnAction=new ZwSwitchOnAction();//开关事件
					switchOnAction.setLevel(value);
					sendAction(switchOnAction);
				}else{
					ZwSwitchOffAction switchOffAction=new ZwSwitchOffAction();//关闭事件
					sendAction(switchOffAction);
				}
				retValue=true;//代表该命令处理了
			}
		}break;
		}
		// Reached for any command class other than 0x26, or for any 0x26 method other than 0x03.
		if(retValue==false)retValue=super.onDealedDeviceCommand(commandClassId, commandMethod, dealedCmdCtrl);
		return retValue;//返回值为true，说明这个命令已经被处理完了，父类不再进行处理，如果为false，父类将继续处理这个命令
	}

	@Override
	public  List<String> getPlugActionList()
	{
		List<String> retList=new ArrayList<String>();
		retList.add("MOVE_UP");
		retList.add("MOVE_DOWN");
		retList.add("MOVE_STOP");
		return retList;
	}

}
