/*
 * Stand-in for the payment server that a checkout caller's BaseApiLayer fronts (not reachable
 * here). It works from the payment it is given (amount, key, txnid) and from what the merchant
 * offers: payment options with their fee rates, offers with their rules, vault users with their
 * saved options, and the phone numbers each pay-later provider accepts. Answers are computed
 * from those and delivered later on the main thread, as a network answer would be.
 */
package com.payu.sample

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnFetchSodexoBalanceListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BnplOption
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentOptionsResponse
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentToolbar
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.FeeCombinations
import com.payu.base.models.EMIOption
import com.payu.base.models.NBOptions
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PayUBeneficiaryVerificationMode
import java.util.UUID
import kotlin.math.roundToLong

/** One way to pay the merchant offers: gateway category (pg), bank code, name and fee rate. */
data class OfferedOption(
    val type: PaymentType, val pg: String, val bankCode: String, val name: String,
    val feePercent: Double = 0.0, val recommended: Boolean = false,
    /** Saved options only: card number / vpa / meal-card balance, and a card token. */
    val detail: String? = null, val token: String? = null,
    /** Net banking: the ways the bank verifies a mandate. Phone-linked wallets (OLW): detail is the balance. */
    val verificationModes: List<PayUBeneficiaryVerificationMode> = emptyList(),
    /** EMI tenures (bank code + months, e.g. "HDFC06"): the yearly interest rate (%). */
    val interestRate: Double = 0.0,
)

/** An offer rule: where it applies, the least amount it needs and the flat instant discount it gives. */
data class OfferRule(
    val key: String, val title: String, val description: String, val category: String,
    val bankCodes: List<String> = emptyList(), val minAmount: Double = 0.0, val instantDiscount: Double = 0.0,
)

class LocalApiLayer(
    params: PaymentParams,
    private val offered: List<OfferedOption>,
    private val offers: List<OfferRule> = emptyList(),
    private val quickPayEnabled: Boolean = false,
    private val personalizedOffers: Boolean = false,
    /** Saved options by vault phone number. */
    private val vault: MutableMap<String, MutableList<OfferedOption>> = mutableMapOf(),
    /** Phone numbers each pay-later bank code accepts. */
    private val bnplEligible: Map<String, List<String>> = emptyMap(),
    /** UPI account holders' names by UPI id or by the phone number linked to UPI. */
    private val upiHolders: Map<String, String> = emptyMap(),
) : BaseApiLayer() {
    private val sessions = mutableMapOf<String, String>()
    /** How long a vault session lasts. */
    val vaultSessionMillis = 5 * 60_000L
    private val main = Handler(Looper.getMainLooper())
    /** What each call asked, in order, e.g. "fetchGvQuickPay {..} false". */
    val requests = mutableListOf<String>()

    init {
        payUPaymentParams = params
    }

    private val amount: Double? get() = payUPaymentParams?.amount?.toDoubleOrNull()

    /** Logs a vault user in (as the vault's OTP step would) and returns the session's user token. */
    fun openVaultSession(phone: String): String = "gv-" + UUID.randomUUID().toString().also { sessions["gv-$it"] = phone }

    override fun fetchPaymentOptions(listener: OnFetchPaymentOptionsListener) {
        requests += "fetchPaymentOptions"
        val amount = amount
        val params = payUPaymentParams
        if (params?.key.isNullOrEmpty() || params?.transactionId.isNullOrEmpty() || amount == null || amount <= 0) {
            val error = ErrorResponse()
            error.errorMessage = "Invalid payment: key, txnid and a positive amount are needed (amount ${params?.amount})"
            return answer { listener.onError(error) }
        }
        val response = PaymentOptionsResponse()
        response.paymentModes = offered.groupBy { it.type }.mapTo(ArrayList()) { (type, options) ->
            mode(typeName(type), type, if (type == PaymentType.EMI) emiTree(options, amount) else options.map { option(it, amount) })
        }
        response.recommendedModes = offered.filter { it.recommended }.mapTo(ArrayList()) { mode(it.name, it.type, listOf(option(it, amount))) }
        response.offersAvailable = offers.isNotEmpty()
        response.quickPayEnabled = quickPayEnabled
        response.personalizedOffersAvailable = personalizedOffers
        // A tenure with no interest is no-cost EMI; the EMI offers name the tenures they cover.
        response.noCostEmi = offered.filter { it.type == PaymentType.EMI && it.interestRate == 0.0 }.mapTo(ArrayList()) { it.bankCode }
        response.offerBankListEmi = offers.filter { it.category == "EMI" }.flatMapTo(ArrayList()) { it.bankCodes }
        answer { listener.onPaymentOptionsFetched(response) }
    }

    override fun fetchGvQuickPay(params: HashMap<String, String>, isLogin: Boolean, listener: OnGVQuickPayListener) {
        requests += "fetchGvQuickPay $params $isLogin"
        val token = params["userToken"]
        val phone = sessions[token]
        if (!isLogin || phone == null) {
            sessions.remove(token)
            return answer { listener.onGvQuickPayResponse(null, false) }
        }
        val amount = amount ?: 0.0
        val saved = vault[phone].orEmpty().mapTo(ArrayList()) { mode(it.name, it.type, listOf(option(it, amount, phone))) }
        answer { listener.onGvQuickPayResponse(saved, true) }
    }

    /** Signs a vault user in: a new session of vaultSessionMillis for a phone the vault knows, else no token. */
    override fun loginGlobalVault(mobileNumber: String?, listener: OnGvLoginListener) {
        requests += "loginGlobalVault $mobileNumber"
        val token = mobileNumber?.takeIf { it in vault }?.let { openVaultSession(it) }
        answer { listener.onGvLogin(token, vaultSessionMillis) }
    }

    override fun validateOfferDetails(
        category: String?, bankCode: String?, cardToken: String?, offerKey: String?, listener: OnValidateOfferListener,
    ) {
        requests += "validateOfferDetails $category $bankCode $cardToken $offerKey"
        if (offerKey != null && offers.none { it.key == offerKey }) {
            return answer { listener.onError(ErrorResponse().apply { errorMessage = "Unknown offer $offerKey" }) }
        }
        val bank = cardToken?.let { token -> vault.values.flatten().find { it.token == token }?.bankCode } ?: bankCode
        val candidates = offers.filter { (offerKey == null || it.key == offerKey) && it.category == category &&
            (it.bankCodes.isEmpty() || it.bankCodes.contains(bank)) }
        val applicable = candidates.filter { (amount ?: 0.0) >= it.minAmount }
        val info = SelectedOfferInfo()
        info.isValid = applicable.isNotEmpty()
        // With no offer picked by the user, the server applies one by itself.
        info.isAutoApply = info.isValid && offerKey == null
        if (info.isValid) {
            info.offerMap = HashMap(applicable.withIndex().associate { (i, rule) -> "${rule.key}#$i" to offerInfo(rule) })
            // the applied rules' discounts together, never more than the amount
            info.totalInstantDiscount = minOf(applicable.sumOf { it.instantDiscount }, amount ?: 0.0)
        } else {
            info.failureReason = candidates.minByOrNull { it.minAmount }?.let { "Minimum amount for ${it.title} is ₹%.0f".format(it.minAmount) }
        }
        answer { listener.onOfferValidated(info) }
    }

    /** The meal card of the signed-in vault user, with the balance the vault holds for it. */
    override fun getBalanceFromSodexo(listener: OnFetchSodexoBalanceListener) {
        requests += "getBalanceFromSodexo"
        val card = sessions.values.firstNotNullOfOrNull { phone ->
            vault[phone]?.find { it.type == PaymentType.SODEXO }?.let { option(it, amount ?: 0.0, phone) as SodexoCardOption }
        }
        if (card != null) answer { listener.onSodexoBalanceFetched(card) }
        else answer { listener.onError(ErrorResponse().apply { errorMessage = "No meal card for this user" }) }
    }

    override fun deleteSavedOption(paymentOption: PaymentOption, listener: OnDeleteSavedOptionListener) {
        requests += "deleteSavedOption ${paymentOption.phoneNumber}"
        val saved = vault[paymentOption.phoneNumber]
        val key = (paymentOption as? SavedCardOption)?.cardToken ?: (paymentOption as? UPIOption)?.vpa ?: paymentOption.bankName
        val removed = saved?.removeAll { (it.token ?: it.detail ?: it.name) == key || it.name == key } == true
        if (removed) answer { listener.onSavedOptionDeleted(paymentOption) }
        else answer { listener.onError(ErrorResponse().apply { errorMessage = "No such saved option" }) }
    }

    override fun verifyEligibility(bnplOption: BnplOption?, phoneNumber: String?, listener: VerifyServiceListener) {
        requests += "verifyEligibility ${phoneNumber}"
        val bankCode = bnplOption?.otherParams?.get("bankCode")
        val result = BnplOption()
        result.bankName = bnplOption?.bankName
        val response = ApiResponse()
        if (phoneNumber == null || !Regex("[6-9][0-9]{9}").matches(phoneNumber)) {
            response.errorMessage = "Invalid mobile number" // an error answer: no option in it
        } else {
            result.setEligible(bnplEligible[bankCode].orEmpty().contains(phoneNumber))
            response.paymentOptionList = arrayListOf(result)
        }
        answer { listener.eligibilityDetails(response) }
    }

    /** The holder's name of a UPI id or UPI-linked phone number, or why it can't be paid to. */
    override fun verifyVpa(vpaOrPhone: String?, listener: VerifyServiceListener) {
        requests += "verifyVpa $vpaOrPhone"
        val response = ApiResponse()
        val name = upiHolders[vpaOrPhone?.lowercase()]
        if (name != null) response.successMessage = name else response.errorMessage = "No UPI account found for $vpaOrPhone"
        answer { listener.eligibilityDetails(response) }
    }

    /** A phone-linked wallet's balance: the offered balance for a valid mobile number, else none. */
    override fun fetchBalanceForOlw(option: OlwPaymentOption?, mobileNumber: String?, bankCode: String?, listener: OnFetchBalanceListener) {
        requests += "fetchBalanceForOlw $mobileNumber $bankCode"
        val balance = offered.find { it.type == PaymentType.OLW && it.bankCode == bankCode }?.detail
            ?.takeIf { mobileNumber != null && Regex("[6-9][0-9]{9}").matches(mobileNumber) }
        answer { listener.onBalanceFetched(balance) }
    }

    /** The fee of paying by the category's bank code: its rate on the amount, with GST on the fee. */
    override fun fetchConvenienceFee(category: String?, bankCode: String?, listener: OnFetchConvenienceFeeListener) {
        requests += "fetchConvenienceFee $category $bankCode"
        val rate = offered.find { it.bankCode == bankCode } ?: return
        val fee = round2((amount ?: 0.0) * rate.feePercent / 100)
        val fees = FeeCombinations()
        fees.convenienceFeeCharges = arrayListOf(FeeCombinations.ConvenienceFeeCharge(fee, round2(fee * GST_PERCENT / 100)))
        answer { listener.onConvenienceFeeFetched(fees) }
    }

    /** The payment now being paid, with the header its screens show; null when none (or reset). */
    var payment: Pair<PaymentModel, PaymentToolbar>? = null

    override fun updatePaymentState(paymentModel: PaymentModel, toolbar: PaymentToolbar) {
        val option = paymentModel.paymentOption
        requests += "updatePaymentState ${option?.paymentType} ${option?.bankName} ${toolbar.amountText}"
        payment = Pair(paymentModel, toolbar)
        // A bank's card EMI needs the card first: the core asks the checkout for its card step.
        if (option is EMIOption && option.isBankOption) {
            val step = PaymentModel()
            step.paymentOption = option
            step.paymentFlowState = PaymentFlowState().also { it.paymentState = paymentModel.paymentFlowState?.paymentState ?: PaymentState.CARD_THREE_DS1 }
            answer { paymentStepListener?.showPaymentStep(step) }
        }
    }

    override fun reset() {
        requests += "reset"
        payment = null
    }

    /** A logo drawn from the option's bank code (a card network's from its scheme), so each gets its own colour. */
    override fun getImageForPaymentOption(imageParam: ImageParam, listener: ImageDataListener) {
        val scheme = (imageParam.paymentOption as? CardOption)?.cardBinInfo?.cardScheme?.takeIf { imageParam.isCardNetwork }
        val code = scheme?.name ?: imageParam.paymentOption?.otherParams?.get("bankCode")?.toString() ?: ""
        answer { listener.onImageResponse(ColorDrawable(0xFF000000.toInt() or (code.hashCode() and 0xFFFFFF))) }
    }

    /** Images from URLs need the outside network, which the stand-in has not: no image. */
    override fun getBitmapImageFormURL(url: String?, listener: BitmapDataListener) {
        answer { listener.onBitmapResponse(null) }
    }

    private fun answer(block: () -> Unit) {
        main.post(block)
    }

    private fun mode(name: String, type: PaymentType, options: List<PaymentOption>) = PaymentMode().also {
        it.name = name
        it.type = type
        it.optionDetail = ArrayList(options)
    }

    private fun option(offered: OfferedOption, amount: Double, phone: String? = null): PaymentOption {
        val option = when (offered.type) {
            PaymentType.CARD -> if (offered.token != null) SavedCardOption().also { it.cardToken = offered.token } else CardOption()
            PaymentType.UPI, PaymentType.UPI_INTENT -> UPIOption().also {
                it.vpa = offered.detail
                // UPI collect: the handles of the UPI apps the server knows, offered as suggestions.
                if (offered.bankCode == "UPI" && offered.detail == null) it.optionList = UPI_HANDLES.mapTo(ArrayList()) { h -> PaymentOption().also { o -> o.bankName = h } }
            }
            PaymentType.BNPL -> BnplOption()
            PaymentType.SODEXO -> SodexoCardOption().also { it.balance = offered.detail }
            PaymentType.NET_BANKING -> NBOptions().also {
                it.verificationModes = ArrayList(offered.verificationModes)
                it.beneficiaryDetails = payUPaymentParams?.payUSIParams?.beneficiaryDetail
            }
            PaymentType.OLW -> OlwPaymentOption()
            PaymentType.EMI -> EMIOption().also {
                it.months = offered.bankCode.takeLast(2).toIntOrNull() ?: 0
                it.interestRate = offered.interestRate
            }
            else -> PaymentOption()
        }
        (option as? CardOption)?.cardNumber = offered.detail
        (option as? CardOption)?.cardBinInfo = CardBinInfo().also { bin ->
            bin.cardType = if (offered.pg == "DC") CardType.DC else CardType.CC
            bin.cardScheme = CardScheme.values().find { it.name == offered.bankCode }
        }
        option.paymentType = offered.type
        option.bankName = offered.name
        option.phoneNumber = phone ?: ""
        option.otherParams = hashMapOf("pg" to offered.pg, "bankCode" to offered.bankCode)
        // A saved option costs what the merchant charges for its bank, else for its kind of payment.
        val rate = (this.offered.find { it.type == offered.type && it.bankCode == offered.bankCode }
            ?: this.offered.find { it.type == offered.type } ?: offered).feePercent
        val fee = round2(amount * rate / 100)
        option.additionalCharge = fee
        option.gstPercentageValue = if (fee > 0) GST_PERCENT else 0.0
        option.gstValue = round2(fee * GST_PERCENT / 100)
        return option
    }

    /**
     * EMI tenures (detail "card type/bank", e.g. "Credit card EMI/HDFC Bank") as the list shows them:
     * card types, under each its banks, under each bank its tenures.
     */
    private fun emiTree(tenures: List<OfferedOption>, amount: Double): List<PaymentOption> =
        tenures.groupBy { it.detail.orEmpty().substringBefore('/') }.map { (cardType, ofType) ->
            EMIOption().also { type ->
                type.bankName = cardType
                type.paymentType = PaymentType.EMI
                type.optionList = ofType.groupBy { it.detail.orEmpty().substringAfter('/') }.mapTo(ArrayList()) { (bank, ofBank) ->
                    EMIOption().also {
                        it.bankName = bank
                        it.paymentType = PaymentType.EMI
                        it.isBankOption = true
                        it.otherParams = hashMapOf("pg" to "EMI", "bankCode" to ofBank.first().bankCode.take(4))
                        it.optionList = ofBank.mapTo(ArrayList()) { tenure -> option(tenure, amount) }
                    }
                }
            }
        }

    private fun offerInfo(rule: OfferRule) = OfferInfo().also {
        it.offerKey = rule.key
        it.title = rule.title
        it.description = rule.description
        it.category = rule.category
        it.bankCodes = ArrayList(rule.bankCodes)
    }

    private fun round2(value: Double) = (value * 100).roundToLong() / 100.0

    private fun typeName(type: PaymentType) = when (type) {
        PaymentType.CARD -> "Cards"
        PaymentType.NET_BANKING -> "Net Banking"
        PaymentType.WALLET -> "Wallets"
        PaymentType.UPI, PaymentType.UPI_INTENT -> "UPI"
        PaymentType.BNPL -> "Pay Later"
        PaymentType.EMI -> "EMI"
        PaymentType.SODEXO, PaymentType.CLOSED_LOOP_WALLET -> "Meal Cards"
        else -> type.name
    }

    companion object {
        const val GST_PERCENT = 18.0
        val UPI_HANDLES = listOf("@ybl", "@okaxis", "@oksbi", "@paytm")
    }
}
