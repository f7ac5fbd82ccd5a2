/*
 * Holds company address, names and contact details; all five fields are read-only vals.
 */
package com.talritix.zhaowoyou.youapplication.model.response

data class CompanyInfoModel(
        val address: String,//	地址
        val companyName: String,//	公司名称
        val companyShortName: String,//	公司简称
        val linkMan: String,//	联系人
        val linkTel: String//	联系方式
)
