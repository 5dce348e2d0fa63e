/*
 * Lets code use the name VersionApkDialogBinding for LayoutDialogUpdateBinding.
 */
package com.sy277.app.databinding

typealias VersionApkDialogBinding = LayoutDialogUpdateBinding
