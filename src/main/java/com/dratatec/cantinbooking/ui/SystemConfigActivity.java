package com.dratatec.cantinbooking.ui;

/**
 * 系统配置
 */
public class SystemConfigActivity extends CBActivity{
}
