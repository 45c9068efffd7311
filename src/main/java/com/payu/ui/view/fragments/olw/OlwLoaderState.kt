package com.payu.ui.view.fragments.olw

/** The wallet sheet's state while a phone-linked wallet's balance is being fetched. */
class OlwLoaderState
