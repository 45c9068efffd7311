/*
 * Turns the outcome of an asynchronous call into a list handed to the reply object's j method. g
 * is a raw Kotlin Function1 whose invoke takes a boxed Result and unboxes it. On failure it builds
 * a three-element error list; on success it wraps a value in a one-element list. The case index
 * fixed at construction decides only the success payload: null, or the success value cast to
 * String, List, j0, k0 or w. Failure handling is the same in every branch. Each path calls j once
 * and returns Unit.INSTANCE, unless a cast throws first.
 */
package io.flutter.plugins.firebase.auth;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import io.flutter.plugins.firebase.auth.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * An instance can be passed wherever a one-argument Kotlin callback is expected. Because the
 * interface is used raw, invoke takes and returns Object rather than a typed Result and Unit.
 */
public final class g implements kotlin.jvm.functions.Function1 {
    /**
     * Case selector, set once at construction. The values 0 to 28 each have their own branch in
     * invoke, and any other int, including negatives, falls to the default branch.
     */
    public final int a;
    /**
     * Target of the single j call made per invoke. It is final, so every branch of every
     * invocation talks to the same object.
     */
    public final com.google.firebase.installations.local.e b;

    /**
     * The parameter order is the reverse of the field letters: reply is stored in b and caseIndex
     * in a. A call with the arguments swapped fails to compile because an int and this type cannot
     * stand in for each other.
     */
    public g(com.google.firebase.installations.local.e reply, int caseIndex) {
        // No range check is done here. An out-of-range index such as 29 or -1 is still accepted,
        // and invoke answers it through the default branch.
        this.a = caseIndex;
        this.b = reply;
    }

    // Each case answers one host call: on failure with the error's details, otherwise with the call's value.
    @Override
    public final Object invoke(Object result) {
        // Copied to a local once; because b is final, this is the same object the field refers to
        // for the whole call.
        com.google.firebase.installations.local.e reply = this.b;
        // The branches differ only in the success payload, so changing what one call answers means
        // editing just its case. For example, a = 9 sends the value cast to List, and a = 40
        // reaches default and casts to k0.
        switch (this.a) {
            // Ten cases send a null element on success: 0, 5, 8, 11, 13, 16, 17, 19, 22 and 24.
            // The success value itself is only inspected for failure and then dropped.
            case 0: {
                // result must be a boxed kotlin.Result, or this cast throws ClassCastException before
                // any reply. unbox_impl yields the raw inline value: either the success value
                // itself or the helper's failure holder. That raw value is what the Result
                // helpers below expect.
                Object value = Result.unbox_impl(result);
                // A non-null Throwable marks a failure and selects the error list; a null return
                // lets the success reply below run.
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    // Errors of type n supply their own three reply fields. They are forwarded as
                    // a, b, c in that order instead of being described from the Throwable's class,
                    // message and trace.
                    if (error instanceof n) {
                        n apiError = (n) error;
                        // listOf over the array gives a fixed-size list of exactly three elements,
                        // with a, b and c passed through unchanged.
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        // Any other Throwable is described by three strings: its simple class
                        // name, its toString, then its cause and full stack trace. For example,
                        // new IllegalStateException("boom") with no cause gives
                        // "IllegalStateException", "java.lang.IllegalStateException: boom", and a
                        // third string beginning "Cause: null, Stacktrace: ", since concatenating
                        // a null cause prints null.
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    // The error list is sent and the method returns at once, so a failure never
                    // also reaches the success reply; exactly one j call happens per invoke.
                    reply.j(errorList);
                    // Unit.INSTANCE is returned on every path because the Kotlin signature of
                    // Function1 here expects Unit as its result.
                    return Unit.INSTANCE;
                }
                // The reply for a valueless success is a one-element immutable list holding null,
                // not an empty list, so the receiver still gets a list of size one.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 1 is one of five String cases (1, 12, 14, 18, 20); its failure handling is
            // identical to case 0.
            case 1: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The ternary passes value through on success; the failure branch has already
                // returned by this point. The String cast throws ClassCastException if value holds
                // another type, leaving invoke before j is called, so no reply is sent. A null
                // success value passes the cast and is sent as a null element.
                reply.j(Collections.singletonList((String) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 2 is the first of nine cases answering with a j0 value: 2, 3, 6, 7, 10, 21, 23,
            // 27 and 28.
            case 2: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The success value must be a j0 or null; any other type throws at the cast before
                // the reply goes out.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 3 replies exactly as case 2 does for the same input: a one-element list holding
            // the j0 value.
            case 3: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // Same payload rule as case 2: value cast to j0 and wrapped as the sole element.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 4 shares the k0 payload with cases 25, 26 and the default branch.
            case 4: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The success value is cast to k0 and sent as the only element, for example [v]
                // for a successful v.
                reply.j(Collections.singletonList((k0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 5 confirms completion only: success sends [null], and failure sends the same
            // three-element error list as every other case.
            case 5: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The unboxed success value is ignored here; only its failure status mattered
                // above.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 6 uses the j0 payload, like cases 2 and 3.
            case 6: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // If the unboxed value is null, the cast succeeds and the reply is [null], the
                // same shape the valueless cases send.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 7 is another j0 case, following the same failure-then-success order as the
            // rest.
            case 7: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The reply is a one-element list holding the j0 value; j receives it exactly
                // once.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 8 belongs to the group that sends no value on success.
            case 8: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // An immutable singleton list holding null is sent, so the receiver cannot add to
                // or replace its element.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 9 is the only case that answers with a List.
            case 9: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The raw List cast checks only that value is a List, not its element types. The
                // list itself becomes the single element, so a success value [x, y] is sent as
                // [[x, y]].
                reply.j(Collections.singletonList((List) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 10 answers with a j0 value on success.
            case 10: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // A non-j0 success value throws ClassCastException here, after the failure check
                // has passed, so nothing is sent.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 11 sends no value on success.
            case 11: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The reply is [null], regardless of what the successful result carried.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 12 answers with a String value.
            case 12: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // A String success value such as "abc" is sent as ["abc"]; a null string is sent
                // as [null].
                reply.j(Collections.singletonList((String) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 13 sends no value on success.
            case 13: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // [null] signals completion; failures were already answered by the error branch
                // above.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 14 answers with a String value, like cases 1 and 12.
            case 14: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The value is cast to String and wrapped as the only element of the reply.
                reply.j(Collections.singletonList((String) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 15 is the only case that casts to w.
            case 15: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The success value must be a w or null; anything else throws at the cast and no
                // reply is sent.
                reply.j(Collections.singletonList((w) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 16 sends no value on success.
            case 16: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The one-element null list is sent, as for case 0.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 17 sends no value on success, sharing its body with case 16.
            case 17: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // Completion is signalled with [null].
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 18 answers with a String value.
            case 18: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // Wrapped String payload; the cast is the only type check applied to value.
                reply.j(Collections.singletonList((String) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 19 sends no value on success.
            case 19: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // [null] is sent after the failure check finds no error.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 20 is the last of the String cases.
            case 20: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // A success value "x" becomes the reply ["x"].
                reply.j(Collections.singletonList((String) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 21 answers with a j0 value.
            case 21: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The j0 cast and wrap follow the same pattern as case 2.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 22 sends no value on success.
            case 22: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // [null] is sent; the unboxed value is not used.
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 23 answers with a j0 value.
            case 23: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The reply is a one-element list holding the j0 value, or [null] if that value is
                // null.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 24 is the last of the ten valueless cases.
            case 24: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // Completion is signalled with an immutable [null].
                reply.j(Collections.singletonList(null));
                return Unit.INSTANCE;
            }
            // Case 25 answers with a k0 value, like case 4.
            case 25: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The value is cast to k0; a value of any other type throws before j runs.
                reply.j(Collections.singletonList((k0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 26 answers with a k0 value, the same as case 25.
            case 26: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The k0 payload is wrapped as the single reply element.
                reply.j(Collections.singletonList((k0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 27 answers with a j0 value.
            case 27: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The j0 cast and wrap are the same as in cases 2 and 21.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Case 28 is the highest explicit index and answers with a j0 value.
            case 28: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // The reply is a one-element list holding the j0 value.
                reply.j(Collections.singletonList((j0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
            // Reached for every a outside 0 to 28, for example 29 or -5. All such indices answer
            // with a k0 payload and cannot be told apart.
            default: {
                Object value = Result.unbox_impl(result);
                Throwable error = Result.exceptionOrNull_impl(value);
                if (error != null) {
                    List errorList;
                    if (error instanceof n) {
                        n apiError = (n) error;
                        errorList = CollectionsKt.listOf(new Object[]{apiError.a, apiError.b, apiError.c});
                    } else {
                        errorList = CollectionsKt.listOf(new String[]{error.getClass().getSimpleName(), error.toString(),
                                "Cause: " + error.getCause() + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
                    }
                    reply.j(errorList);
                    return Unit.INSTANCE;
                }
                // Same k0 cast and wrap as cases 4, 25 and 26, so an unexpected index still sends
                // a reply rather than throwing, unless the value is not a k0.
                reply.j(Collections.singletonList((k0) (!Result.isFailure_impl(value) ? value : null)));
                return Unit.INSTANCE;
            }
        }
    }
}
