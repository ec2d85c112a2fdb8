/*
 * Counts down timed callbacks on one background service shared across the process. A TimeNode
 * added with a delay in milliseconds gets a step count. Each onDealing pass decrements every
 * queued node and removes those that reach zero, which fires their beDead callback. When no node
 * is queued, the service thread parks in hold() until addTimeNode wakes it through wentOn(). The
 * node list has its own lock, while the holding flag and the wait/notify pair use mService's
 * monitor.
 */
package com.valnofen.local.device.zw;

import com.valnofen.objects.IObject;
import com.valnofen.utils.ServiceModel;

import java.util.LinkedList;
import java.util.List;

public class TimeNodeManager extends ServiceModel implements IObject {

    /**
     * Length of one countdown step: a 5000 ms delay becomes 50 steps, and any delay under 100 ms
     * becomes 0 steps.
     */
    private static final int STEP_TIME_MILLS = 100;
    private List<TimeNode> timeNodes;
    private static TimeNodeManager mManager;
    private List<TimeNode> mRunningNodes;
    private boolean isHolding;

    private static synchronized void setTimeNodeManager() {
        if (mManager == null) {
            mManager = new TimeNodeManager();
            mManager.create();
        }
    }

    /**
     * The unlocked null check skips the class lock once the instance exists; setTimeNodeManager
     * checks again under the lock, so only one instance is built and started.
     */
    public static TimeNodeManager getTimeNodeManager() {
        if (mManager == null)
            setTimeNodeManager();
        return mManager;
    }

    private TimeNodeManager() {
        timeNodes = new LinkedList<TimeNodeManager.TimeNode>();
        mRunningNodes = new LinkedList<TimeNodeManager.TimeNode>();
        setDealingTime(STEP_TIME_MILLS);
    }

    @Override
    public void create() {
        start();
    }

    /**
     * A node already queued is ignored, so its countdown does not restart. born runs beBorn on the
     * caller's thread before the node is queued.
     */
    public void addTimeNode(TimeNode node, int timeMills) {
        if (!timeNodes.contains(node)) {
            node.born(timeMills / STEP_TIME_MILLS);
            synchronized (timeNodes) {
                timeNodes.add(node);
            }
            wentOn();
        }
    }

    /**
     * The flag lets wentOn notify only while the service thread is actually parked here.
     */
    protected void hold() {
        synchronized (mService) {
            if (!isHolding)
                try {
                    isHolding = true;
                    mService.wait();
                    isHolding = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
    }

    protected void wentOn() {
        synchronized (mService) {
            if (isHolding) {
                mService.notify();
            }
        }
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onDealing() {
        if (timeNodes.size() > 0) {
            mRunningNodes.clear();
            synchronized (timeNodes) {
                // Looping over a copy lets removeTimeNode shrink timeNodes, and lets beDead re-add
                // the same node, without disturbing this loop.
                mRunningNodes.addAll(timeNodes);
            }
            for (TimeNode node : mRunningNodes) {
                if (!node.living())
                    removeTimeNode(node);
            }
        } else {
            hold();
        }

    }

    @Override
    protected void onStop() {

    }

    /**
     * die, and so beDead, runs only when the node was really in the list, so a second removal does
     * nothing.
     */
    public void removeTimeNode(TimeNode node) {
        boolean isRemoved = false;
        synchronized (timeNodes) {
            isRemoved = timeNodes.remove(node);
        }
        if (isRemoved)
            node.die();
    }

    @Override
    public void recycle() {
        mManager = null;
        this.stop();
        if (isHolding)
            wentOn();
        for (TimeNode node : timeNodes)
            node.die();
        synchronized (timeNodes) {
            timeNodes.clear();
        }
    }

    public static abstract class TimeNode {
        private int timeStep;

        private void born(int timeStpe) {
            this.timeStep = timeStpe;
            beBorn();
        }

        protected abstract void beBorn();

        protected abstract void beDead();

        /**
         * With timeStep 3, successive calls return true, true, false. A node born with 0 steps
         * never counts down and stays until it is removed.
         */
        private boolean living() {
            if (timeStep > 0) {
                timeStep--;
                if (timeStep == 0)
                    return false;
            }
            return true;
        }

        private void die() {
            this.timeStep = 0;
            beDead();
        }
    }
}
