package com.easemob.chatuidemo.domain;

/**
 * A chat robot; ChatFragment marks messages to one with em_robot_message.
 */
public class RobotUser {
}
