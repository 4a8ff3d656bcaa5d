/*
 * A view model for a selection step where the user picks an issuing country and then one option,
 * either an identity document type or an eKYC source. Countries are loaded once on the IO
 * dispatcher, and the initial country is chosen from them. The selected country drives the
 * identity type load, which in turn feeds both option lists. Those lists are combined with the
 * current selection and the picker flag into a single ViewState. Continue finishes the step with a
 * payload built from the selected option's identifier. Every screen string is looked up by a
 * step-specific key, with a "defaults" key as fallback.
 */
package com.ixrevan.sns.internal.features.presentation.camera.photo

import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.internal.core.common.SNSSdk
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.flowFromSuspend
import com.ixrevan.sns.internal.core.common.stringOf
import com.ixrevan.sns.internal.features.data.model.common.ProfileResponse
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentsInteractor
import com.ixrevan.sns.internal.features.domain.IdentityTypesInteractor
import com.ixrevan.sns.internal.features.domain.ekyc.EkycInteractor
import com.ixrevan.sns.internal.features.domain.ekyc.EkycSourceResolver
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import com.ixrevan.sns.internal.log.SNSLog
import com.ixrevan.sns.internal.log.tag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.viewModelScope

internal class DocumentCountryViewModel(
    private val stepId: String,
    private val countryCode: String?,
    private val commonRepository: CommonRepository,
    private val dynamicRepository: DynamicRepository,
    private val extensionsRepository: ExtensionsRepository,
    private val documentsInteractor: DocumentsInteractor,
    private val identityTypesInteractor: IdentityTypesInteractor,
    private val ekycInteractor: EkycInteractor,
    private val ekycSourceResolver: EkycSourceResolver,
) : BaseViewModel(commonRepository, dynamicRepository) {

    /**
     * Rebuilt whenever any of the five flows combined in buildViewStateFlow emits.
     */
    data class ViewState(
        val countryPickerDialog: CountryPickerDialog?,
        val titleText: CharSequence,
        val issuerCountry: IssuerCountry,
        val documents: ChooserState,
        val footer: Footer,
    ) : BaseViewModel.State.Content()

    data class CountryPickerDialog(val items: List<CountryItem>)

    data class IssuerCountry(
        val title: CharSequence?,
        val placeholder: CharSequence?,
        val selectedCountry: CountryItem?,
    )

    /**
     * Hidden while no identity types are loaded, Info when both option lists are empty, and
     * Chooser otherwise.
     */
    sealed interface ChooserState {
        data object Hidden : ChooserState
        data class Info(val info: CharSequence) : ChooserState
        data class Chooser(
            val chooserItems: List<ListItem>,
            val selectedItem: SelectableItem?
        ) : ChooserState
    }

    data class Footer(
        val text: CharSequence?,
        val continueButton: ButtonState
    )

    data class ButtonState(
        val text: CharSequence?,
        val enabled: Boolean,
    )

    sealed interface ListItem

    data class Divider(val text: CharSequence?) : ListItem

    data class SubTitle(val text: CharSequence) : ListItem

    /**
     * drawableId is "IdentityType/" plus the identity type of the document or eKYC source.
     */
    data class SelectableItem(
        val identifier: OptionIdentifier,
        val title: CharSequence?,
        val drawableId: String
    ) : ListItem

    sealed class Event : BaseViewModel.Event {
        data class OnCountrySelected(val country: CountryItem?) : Event()
        data class OnItemSelected(val item: SelectableItem) : Event()

        data object OnContinueClick : Event()

        data object OnSelectCountryClick : Event()

        data object OnCountrySelectorDismissed : Event()
    }

    /**
     * On a failed load the error is logged and passed to throwError, and nothing is emitted, so
     * the state stays null. Because the state uses WhileSubscribed, the load starts only when the
     * first subscriber arrives.
     */
    private val countriesData = flow {
        val result = documentsInteractor.loadCountries(false)
        if (result.isFailure) {
            val e = result.exceptionOrNull() as Exception
            SNSLog.e(tag(), e.message ?: "", e)
            throwError(e, stepId)
            return@flow
        }
        emit(result.getOrNull()?.let { documentsInteractor.mapCountries(it) })
    }.flowOn(Dispatchers.IO).stateInViewModel(null)

    /**
     * A null or not-yet-loaded result becomes an empty list, which onSelectCountryClick treats as
     * "not ready".
     */
    private val countries: StateFlow<List<CountryItem>> =
        countriesData.map { it?.countries ?: emptyList() }.stateInViewModel(emptyList())

    /**
     * Read by countryPickerDialogFlow. Set only by onSelectCountryClick and cleared on dismissal
     * or after identity types load for a country.
     */
    private val countryPickerShown: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val selectedCountry: MutableStateFlow<CountryItem?> = MutableStateFlow(null)

    /**
     * filterNotNull means a cleared country never triggers a load. The picker is closed only after
     * the types for the newly chosen country have arrived.
     */
    private val identityTypes: StateFlow<IdentityTypesInteractor.IdentityTypes?> = selectedCountry
        .filterNotNull()
        .map { country -> identityTypesInteractor.getIdentityTypes(country.code) }
        .catch { e ->
            SNSLog.e(tag(), e.message ?: "", e)
            throwError(e, stepId)
        }
        .onEach { countryPickerShown.value = false }
        .flowOn(Dispatchers.IO)
        .stateInViewModel(null)

    /**
     * Pairs the loaded types with the country selected at the moment they arrive. A null result
     * here makes the chooser Hidden.
     */
    private val documentItems: Flow<List<SelectableItem>?> = identityTypes.map { types ->
        val country = selectedCountry.value
        if (types == null || country == null) null else buildDocumentItems(types, country.code)
    }

    /**
     * Empty, not null, when nothing is loaded, so documentsFlow decides visibility from
     * documentItems alone.
     */
    private val ekycItems: Flow<List<SelectableItem>> = identityTypes.map { types ->
        val country = selectedCountry.value
        if (types == null || country == null) emptyList() else buildEkycItems(country.code)
    }

    /**
     * Has no replay, so emit suspends until documentSelection's collector takes the item. This is
     * why onItemSelected launches a coroutine.
     */
    private val events: MutableSharedFlow<SelectableItem> = MutableSharedFlow()

    // A country change resets the selected document option
    private val documentSelection: StateFlow<SelectableItem?> =
        merge(selectedCountry.map { null }, events).stateInViewModel(null)

    /**
     * Three collectors in viewModelScope: initial country choice, reporting of selections, and
     * auto-selection of a lone document type.
     */
    init {
        countries.collectIn(viewModelScope) { list ->
            val byCode = countryCode?.let { code -> list.firstOrNull { country -> country.code == code } }
            val fromDocuments = list.firstOrNull { country -> country.code == countriesData.value?.countryCode }
            val country = byCode ?: fromDocuments ?: list.singleOrNull()
            selectedCountry.value = country
            if (country != null) {
                // Calls the handler in viewModelScope's context, whose dispatcher in androidx is
                // Dispatchers.Main.immediate. The false flag marks an automatic selection, while
                // selectedCountryChanged passes true.
                withContext(viewModelScope.coroutineContext) {
                    SNSSdk.eventHandler?.onEvent(SNSEvent.CountrySelected(country.code, false))
                }
            }
        }

        // A null value is the reset caused by a country change and is not reported.
        documentSelection.collectIn(viewModelScope) { item ->
            if (item == null) return@collectIn
            val identifier = item.identifier
            // The reported id is the document's identity type or the eKYC source id, depending on
            // the identifier's subtype.
            val selectedId = when (identifier) {
                is DocumentOptionIdentifier -> identifier.identityType.identityType
                is EkycOptionIdentifier -> identifier.sourceId
            }
            val event = SNSEvent.DocumentTypeSelected(identifier.countryCode, selectedId)
            SNSLog.d(tag(), "Document option selected: $identifier")
            SNSSdk.eventHandler?.onEvent(event)
        }

        // Only document items are counted. A country with one document type gets it preselected
        // even if eKYC sources exist. This runs after the reset to null, because identity types
        // load only after the country changes.
        documentItems.collectIn(viewModelScope) { items ->
            if (items != null && items.size == 1) {
                onItemSelected(items.first())
            }
        }
    }

    /**
     * combine emits nothing until every input has emitted once, so the first ViewState waits for
     * the title, which is resolved once by flowFromSuspend.
     */
    override fun buildViewStateFlow(initData: BaseViewModel.InitData): Flow<ViewState> {
        return combine(
            countryPickerDialogFlow(),
            flowFromSuspend { selectorTitle(initData.strings) },
            issuerCountryFlow(initData.strings),
            documentsFlow(initData.strings),
            footerFlow(initData.strings),
        ) { dialog, title, issuerCountry, documents, footer ->
            ViewState(dialog, title, issuerCountry, documents, footer)
        }.onStart {
            SNSLog.i(this@DocumentCountryViewModel.tag(), "buildViewStateFlow")
        }
    }

    /**
     * Carries the full current country list while the flag is true, and null otherwise.
     */
    private fun countryPickerDialogFlow(): Flow<CountryPickerDialog?> =
        combine(countries.map { CountryPickerDialog(it) }, countryPickerShown) { dialog, shown ->
            if (shown) dialog else null
        }

    /**
     * Title and placeholder are resolved once per collection, and then a new IssuerCountry is
     * emitted for each selected country.
     */
    private fun issuerCountryFlow(strings: DynamicRepository.Strings?): Flow<IssuerCountry> = flow {
        val title = countryPrompt(strings)
        val placeholder = countryPlaceholder(strings)
        emitAll(selectedCountry.map { IssuerCountry(title, placeholder, it) })
    }

    /**
     * With two eKYC sources and three documents, the items are SubTitle(ekycPrompt), e1, e2,
     * Divider, SubTitle(short documents prompt), d1, d2, d3. With no eKYC sources, they are
     * SubTitle(full documents prompt), d1, d2, d3. A null prompt just drops its SubTitle.
     */
    private fun documentsFlow(strings: DynamicRepository.Strings?): Flow<ChooserState> = flow {
        val documentsPrompt = documentsPrompt(strings)
        val documentsPromptShort = documentsPromptShort(strings)
        val ekycPrompt = ekycPrompt(strings)
        // Lazy, so the separator and empty-list strings are resolved only when first needed.
        val divider by lazy { Divider(ekycSeparator(strings)) }
        val emptyListText by lazy { extensionsRepository.toSpanned(documentsListIsEmpty(strings)) }
        emitAll(combine(documentItems, ekycItems, documentSelection) { documents, ekyc, selected ->
            if (documents == null) {
                ChooserState.Hidden
            } else if (documents.isEmpty() && ekyc.isEmpty()) {
                ChooserState.Info(emptyListText)
            } else {
                val items = mutableListOf<ListItem>()
                if (ekyc.isNotEmpty()) {
                    ekycPrompt?.let { items.add(SubTitle(it)) }
                    items.addAll(ekyc)
                    if (documents.isNotEmpty()) items.add(divider)
                }
                if (documents.isNotEmpty()) {
                    (if (ekyc.isEmpty()) documentsPrompt else documentsPromptShort)?.let { items.add(SubTitle(it)) }
                    items.addAll(documents)
                }
                ChooserState.Chooser(items, selected)
            }
        })
    }

    /**
     * Continue is enabled only while an option is selected, so a country change disables it until
     * a new choice is made.
     */
    private fun footerFlow(strings: DynamicRepository.Strings?): Flow<Footer> = flow {
        val footerText = extensionsRepository.toSpanned(footerHtml(strings))
        val continueText = continueButtonText(strings)
        emitAll(documentSelection.map { selected -> Footer(footerText, ButtonState(continueText, selected != null)) })
    }

    /**
     * One item per identity type, in the order returned. Titles go through toSpanned.
     */
    private suspend fun buildDocumentItems(
        types: IdentityTypesInteractor.IdentityTypes,
        countryCode: String,
    ): List<SelectableItem> =
        types.identityTypes.map { identityType ->
            val identifier = DocumentOptionIdentifier(countryCode, identityType)
            val title = extensionsRepository.toSpanned(identityType.title(getStrings()))
            SelectableItem(identifier, title, "IdentityType/" + identityType.type)
        }

    private suspend fun buildEkycItems(countryCode: String): List<SelectableItem> {
        // Sources are keyed by country code. A missing map or an empty entry gives no eKYC items.
        val sources = ekycInteractor.getSources(dynamicRepository.getConfig().ekycSettings, stepId)?.get(countryCode)
        if (sources.isNullOrEmpty()) return emptyList()
        return sources.mapNotNull { source ->
            val sourceId = source.sourceId ?: return@mapNotNull null
            val identifier = EkycOptionIdentifier(countryCode, sourceId)
            val title = ekycSourceResolver.getSourceName(sourceId) ?: sourceId
            SelectableItem(identifier, title, "IdentityType/" + source.identityType)
        }
    }

    /**
     * Null and re-selecting an equal country are ignored, so neither resets the chosen option nor
     * reports a new event.
     */
    private fun selectedCountryChanged(country: CountryItem?) {
        if (country != null && selectedCountry.value != country) {
            selectedCountry.value = country
            SNSSdk.eventHandler?.onEvent(SNSEvent.CountrySelected(country.code, true))
        }
    }

    private fun onItemSelected(item: SelectableItem) {
        SNSLog.d(tag(), "onItemSelected: $item")
        viewModelScope.launch {
            events.emit(item)
        }
    }

    private fun finishWithResult(identifier: OptionIdentifier) {
        // Always two entries: the country plus either the document type key or the eKYC source
        // key, chosen by identifier subtype.
        val result = mapOf(
            "result_selected_country" to identifier.countryCode,
            when (identifier) {
                is DocumentOptionIdentifier -> "result_selected_id_doc_type" to identifier.identityType.identityType
                is EkycOptionIdentifier -> "result_selected_ekyc_source" to identifier.sourceId
            }
        )
        finishWithResult(payload = result)
    }

    /**
     * For stepId "a" and format "sns_step_%s_selector_title", this passes
     * "sns_step_a_selector_title" and then "sns_step_defaults_selector_title" to stringOf. It
     * returns null when strings are null.
     */
    private fun stringFor(item: DynamicRepository.Strings?, format: String): CharSequence? {
        return item?.run {
            val stringId = String.format(format, stepId)
            val defaultId = String.format(format, "defaults")
            stringOf(stringId, defaultId)
        }
    }

    /**
     * Puts every step key before every defaults key. Two formats give four ids in the order
     * step-first, step-second, defaults-first, defaults-second.
     */
    private fun stringsFor(item: DynamicRepository.Strings?, vararg formats: String): CharSequence? {
        val res = arrayOf(
            *formats.map { String.format(it, stepId) }.toTypedArray(),
            *formats.map { String.format(it, "defaults") }.toTypedArray(),
        )
        return item?.run { stringOf(*res) }
    }

    private fun selectorTitle(strings: DynamicRepository.Strings?): CharSequence =
        stringFor(strings, "sns_step_%s_selector_title") ?: ""

    private fun continueButtonText(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_action_continue")

    private fun countryPlaceholder(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_country_placeholder")

    private fun countryPrompt(strings: DynamicRepository.Strings?): CharSequence? =
        stringsFor(strings, "sns_step_%s_selector_country_prompt_short", "sns_step_%s_selector_country_prompt")

    private fun ekycSeparator(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_ekyc_separator")

    private fun documentsPrompt(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_iddoc_prompt")

    private fun documentsPromptShort(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_iddoc_prompt_short")

    private fun ekycPrompt(strings: DynamicRepository.Strings?): CharSequence? =
        stringFor(strings, "sns_step_%s_selector_ekyc_prompt")

    private fun documentsListIsEmpty(strings: DynamicRepository.Strings?): CharSequence =
        stringFor(strings, "sns_step_%s_selector_iddoc_listIsEmpty") ?: ""

    private fun footerHtml(strings: DynamicRepository.Strings?): CharSequence =
        stringFor(strings, "sns_step_%s_selector_footerHtml") ?: ""

    /**
     * WhileSubscribed() with default arguments stops the upstream as soon as the last subscriber
     * leaves. The initial value is shown until then.
     */
    private fun <T> Flow<T>.stateInViewModel(initialValue: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(), initialValue)

    private fun onSelectCountryClick() {
        // Does nothing until countries have loaded, so an empty picker never opens.
        if (countries.value.isEmpty()) return
        if (countryPickerShown.value) {
            SNSLog.d(tag(), "onSelectCountryClick: dialog already shown")
        } else {
            countryPickerShown.value = true
        }
    }

    private fun onCountrySelectorDismissed() {
        if (countryPickerShown.value) {
            countryPickerShown.value = false
        }
    }

    /**
     * Uses the selection current when the coroutine runs. With no selection, nothing happens.
     */
    private fun onContinueClick() {
        viewModelScope.launch {
            documentSelection.value?.identifier?.let { finishWithResult(it) }
        }
    }

    /**
     * Events not declared in this class's Event are ignored.
     */
    override fun onEvent(event: BaseViewModel.Event) {
        when (event) {
            is Event.OnCountrySelected -> selectedCountryChanged(event.country)
            is Event.OnItemSelected -> onItemSelected(event.item)
            is Event.OnContinueClick -> onContinueClick()
            is Event.OnSelectCountryClick -> onSelectCountryClick()
            is Event.OnCountrySelectorDismissed -> onCountrySelectorDismissed()
            else -> Unit
        }
    }

    /**
     * Both subtypes carry the country, so finishWithResult and the selection event can read it
     * without knowing the subtype.
     */
    sealed interface OptionIdentifier {
        val countryCode: String
    }

    data class DocumentOptionIdentifier(
        override val countryCode: String,
        val identityType: ProfileResponse,
    ) : OptionIdentifier

    data class EkycOptionIdentifier(
        override val countryCode: String,
        val sourceId: String,
    ) : OptionIdentifier

}
