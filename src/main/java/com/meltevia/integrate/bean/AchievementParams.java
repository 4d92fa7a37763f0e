/*
 * What the achievement system is opened with; the channel's adapters read nothing from it.
 */
package com.meltevia.integrate.bean;

public class AchievementParams {
}
