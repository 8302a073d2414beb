/*
 * Two-step life cycle shared by the phone-side managers.
 */
package com.dalterex.app.core.modules.base.service;

/**
 * Base of the managers PhoneService owns (network, phone status, storage): init() when the phone
 * module starts, destroy() when it is torn down.
 */
public abstract class AbsMgr {

    public abstract void init();

    public abstract void destroy();
}
