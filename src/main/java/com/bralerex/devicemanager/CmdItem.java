/*
 * Describes one selectable command, with a display name, an int code and the listener that handles
 * its click. Equality depends only on the code.
 */
package com.bralerex.devicemanager;

/**
 * 不同电器命令List类
 * 
 * 
 */
public class CmdItem
{

    private String name;
    private int cmd;
    
    private OnCmdItemClickListener mClick;
    
    CmdItem(String name, int cmd, OnCmdItemClickListener click)
    {
        this.name = name;
        this.cmd = cmd;
        mClick = click;
    }
    public String getName()
    {
        return name;
    }
    public int getCmd()
    {
        return cmd;
    }
    public OnCmdItemClickListener getClickListener()
    {
        return mClick;
    }
    
    public interface OnCmdItemClickListener
    {
        /**
         * 点击
         * @param cmd
         */
        void onCmdClick(int cmd);
    }
    
    /**
     * ArrayList.contains in BaseCommand.addItem relies on this: items named "On" and "Power on"
     * that both carry cmd 1 count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        // Two CmdItem objects are equal when they carry the same command.
        return super.equals(o) || (o instanceof CmdItem && ((CmdItem) o).cmd == cmd);
    }
}
