/*
 * Four names for the same call, ToastUtils.show.
 */
package yc.com.securitiesIndustry.utils

import app.installer.ToastUtils

fun showToast(msg: String?) = ToastUtils.show(msg)
fun toast(msg: String?) = ToastUtils.show(msg)
/**
 * Renamed on the JVM because this extension and showToast(String?) would otherwise compile to the
 * same static signature.
 */
@JvmName("showToastOf")
fun String?.showToast() = ToastUtils.show(this)
fun String?.showShort() = ToastUtils.show(this)
