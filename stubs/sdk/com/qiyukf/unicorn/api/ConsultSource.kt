// Stand-in for qiyukf Unicorn's ConsultSource (the NetEase Qiyu customer-service SDK, not served):
// where a customer-service conversation was started from.
package com.qiyukf.unicorn.api

class ConsultSource(val uri: String?, val title: String?, val custom: String?)
