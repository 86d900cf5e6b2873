package com.base.module.system;

/** The "system_manager" system service. */
interface ISystemManager {
    void restartProvision();
}
