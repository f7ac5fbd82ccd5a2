package com.talritix.zhaowoyou.youapplication.model.response;

import com.talritix.zhaowoyou.youapplication.model.BaseResponseModel;

/** The answer of the service actions (switches, completion, call records): code and message. */
public class ServiceModel extends BaseResponseModel<Object> {
}
