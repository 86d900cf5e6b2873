package com.base.module.device;

/** The "dev_state_service" system service. */
interface IDevStateService {
    boolean isPoeOn();
    boolean isCameraOn();
    void setMode(int index, int mode);
    void setPCPortMode(int mode);
}
