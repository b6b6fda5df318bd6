/*
 * Serializable settings: a master switch, delays and intervals, a show cap, a close-button delay
 * and chance, and a reopen period in days.
 */
package com.evvalin.mobilecleaner.utils;

import java.io.Serializable;

public class ExternalMagicInfo implements Serializable{
    public boolean isOpen = false;//总开关打开还是关闭
    public int open_delay_hours = 24;//安装/首次使用间隔时间
    public int interval_min = 60;//被清理后间隔多长时间再显示
    public int max_times = -1;//最多显示多少次
    public int show_close_delay = 3000;//关闭按钮延迟显示
    public int show_close_random = 100;//关闭按钮显示的几率
    public int reopen_interval_days = 3;//再显示周期(天)

}
