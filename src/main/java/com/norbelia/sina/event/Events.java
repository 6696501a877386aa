/*
 * Event types posted on the event bus, each told apart by its class; subscribers choose a handler
 * by event class.
 */
package com.norbelia.sina.event;

/**
 * 用于设置事件的形式
 */
public abstract class Events {

    //实现无参事件
    public static class FinishEvent extends Events {
    }

    public static class ShareEventOne extends Events {

        private int index = 0;
    }

    //带position的事件
    public static class ShareEventTwo extends Events {

        /**
         * Defaults to 0 until set; the fragments here react only to 3 or 4.
         */
        private int position = 0;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    //可以为返回键设置一个事件
    public static class BackEvent extends  Events {
    }
}
