/*
 * Two states a step widget can show: still processing, or succeeded.
 */
package com.ixrevan.sns.internal.core.presentation.widget

enum class SNSStepState {
    PROCESSING,
    SUCCESS,
}
