/*
 * Gson shape of the engineer list reply, nested as status, data, a switch object and its engineer
 * array. Each engineer carries display strings plus lists of evaluation labels and user reviews.
 * Every field has a default, so missing keys give empty values.
 */
package com.caldefen.sjjsh.bean

import com.google.gson.annotations.SerializedName

data class EngineersBean(val status: Int = 0, val data: DataBean = DataBean()) {
    /**
     * The JSON key is switch, a Kotlin keyword, so the field is named switchX and mapped with
     * SerializedName.
     */
    data class DataBean(@SerializedName("switch") val switchX: SwitchBean = SwitchBean()) {
        data class SwitchBean(val engineer: List<EngineerBean> = listOf()) {
            /**
             * Values that look numeric, such as score and clientnum, are kept as strings and shown
             * exactly as received.
             */
            data class EngineerBean(
                val name: String = "",
                val avatar: String = "",
                val position: String = "",
                val major: String = "",
                val score: String = "",
                val service_description: String = "",
                val worktime: String = "",
                val clientnum: String = "",
                val responsetime: String = "",
                val introduction: String = "",
                val evaluate_label: List<EvaluateLabel> = listOf(),
                val evaluate_user: List<EvaluateUser> = listOf()
            ) {
                data class EvaluateLabel(val num: String = "", val content: String = "")
                data class EvaluateUser(
                    val name: String = "",
                    val mobile: String = "",
                    val date: String = "",
                    val content: String = ""
                )
            }
        }
    }
}
