/*
 * Base for a named command set: a subclass names itself through getCmdName and fills a CmdItem
 * list with addItem, where clicks go to this object unless another listener is given.
 */
package com.bralerex.devicemanager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommand implements CmdItem.OnCmdItemClickListener
{
    private List<CmdItem> items = new ArrayList<CmdItem>();
    
    
    public BaseCommand()
    {
        
    }
    
    public abstract String getCmdName();
    
    public final List<CmdItem> getCmdItems()
    {
        return items;
    }
    
    /**
     * 添加一个命令项，点击由当前类处理
     */
    protected final void addItem(String name, int cmd)
    {
        addItem(name, cmd, this);
    }
    
    protected final void addItem(String name, int cmd, CmdItem.OnCmdItemClickListener listener)
    {
        CmdItem item = new CmdItem(name, cmd, listener);
        // contains uses CmdItem.equals, so an item whose cmd is already listed is skipped, and the
        // first name added for that cmd stays.
        if(!items.contains(item))
        {
            items.add(item);
        }
    }
    
    /**
     * 解析状态
     */
    public String parserString(byte[] data){
        return getCmdName();
    }
    
}
