package com.payu.ui.model.models

/** A help tooltip: a title, its text and, for an image tooltip, the picture. */
data class ToolTipModel(val title: String?, val text: String?, val image: Int?)
