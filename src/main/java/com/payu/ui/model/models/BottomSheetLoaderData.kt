package com.payu.ui.model.models

/** The text a loading bottom sheet shows. */
data class BottomSheetLoaderData(val message: String)
