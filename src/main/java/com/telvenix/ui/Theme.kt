/*
 * Holds the app's colour palettes, a registry of named themes with localized labels, the font
 * families, and the composables that turn the saved theme choice into a Material3 theme. The
 * no-argument AppTheme reads the theme name and unlock flag from ThemeChoice. If either is unset,
 * it loads that value from Prefs and caches it back into ThemeChoice. effectiveTheme then swaps a
 * locked premium theme for its free counterpart, and themeColors resolves the name to an
 * AppColors. The palette's style and lightness are written into the shared ThemePalette object,
 * which the world and neon getters read, before AppTheme(colors) builds the colour scheme, sets
 * the system-bar icons and picks the typography.
 */
@file:OptIn(androidx.compose.ui.text.ExperimentalTextApi::class)

package com.telvenix.ui

import android.app.Activity
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.core.view.WindowCompat
import com.telvenix.R
import com.telvenix.data.Prefs
import com.telvenix.logic.tr

// ---- Палитры ----

val DarkColors = AppColors(
    true, Color(0xFF101012),
    listOf(Color(0xFF1E1E23), Color(0xFF121215), Color(0xFF18181C)),
    Color(0xFF2A2A32), Color(0xFF383842), Color(0xFF1A1A1F),
    Color(0xFFF1F1F4), Color(0xFF9B9BA6), Color(0xFFECECF1),
    Color(0xFF141417), Color(0xFF4A4A55), Color(0xFFFF6B6B),
    Color(0xFF2A2A31), Color(0xFF16161A), Color(0xFF7D7D8C),
    Color(0xFFFFFFFF),
    listOf(Color(0xFF3B3B4A), Color(0xFF2B2B37), Color(0xFF34343E)), 0.55f,
)

/**
 * The leading false makes this a light palette, so AppTheme starts from lightColorScheme and asks
 * for dark system-bar icons. Like the other free palettes, it stops after the fractional argument,
 * so the style, extra colour and premium flag come from AppColors' defaults.
 */
val PinkColors = AppColors(
    false, Color(0xFFFFEAF1),
    listOf(Color(0xFFFFECF3), Color(0xFFFFDFEA), Color(0xFFF8E2F7)),
    Color(0xFFFFE9DC), Color(0xFFFFE8F0), Color(0xFFFFEFF5),
    Color(0xFF2D1F27), Color(0xFF8C6F7D), Color(0xFFE0578E),
    Color(0xFFFFFFFF), Color(0xFFE7B9CB), Color(0xFFC62848),
    Color(0xFFFFE0EC), Color(0xFFFFFFFF), Color(0xFFFFA8C9),
    Color(0xFFE0578E),
    listOf(Color(0xFFFFC6DC), Color(0xFFF3D4FF), Color(0xFFFFE0CC)), 0.7f,
)

val KhakiColors = AppColors(
    false, Color(0xFFEEF1E3),
    listOf(Color(0xFFF2F4E8), Color(0xFFE9EDD9), Color(0xFFEFEBDA)),
    Color(0xFFD3DBB2), Color(0xFFC7D1A3), Color(0xFFF0F2E4),
    Color(0xFF2A2D20), Color(0xFF6C7259), Color(0xFF66773A),
    Color(0xFFFFFFFF), Color(0xFFA9B47F), Color(0xFFB23A3A),
    Color(0xFFDDE2C6), Color(0xFFF8F7EE), Color(0xFFB3C287),
    Color(0xFF66773A),
    listOf(Color(0xFFD3DCB1), Color(0xFFE6DFBF), Color(0xFFC6D4AC)), 0.7f,
)

val BlueColors = AppColors(
    false, Color(0xFFE6EFFA),
    listOf(Color(0xFFEAF2FC), Color(0xFFD9E7F7), Color(0xFFE3E4F8)),
    Color(0xFFD3E1F4), Color(0xFFCBDBF1), Color(0xFFEDF3FC),
    Color(0xFF1D2939), Color(0xFF66788F), Color(0xFF3A79D2),
    Color(0xFFFFFFFF), Color(0xFF9DB8DE), Color(0xFFC62848),
    Color(0xFFD8E5F5), Color(0xFFF8FBFF), Color(0xFF98BFEF),
    Color(0xFF3A79D2),
    listOf(Color(0xFFC6DBF5), Color(0xFFD6D3F6), Color(0xFFCAE8F1)), 0.7f,
)

val SandColors = AppColors(
    false, Color(0xFFF8F1E6),
    listOf(Color(0xFFFAF4EA), Color(0xFFF4EADC), Color(0xFFF7ECE2)),
    Color(0xFFE8D3B3), Color(0xFFDDC5A2), Color(0xFFFAF2E8),
    Color(0xFF3A2D21), Color(0xFF85725E), Color(0xFFC0733A),
    Color(0xFFFFFFFF), Color(0xFFCCAE88), Color(0xFFB8322F),
    Color(0xFFEEDFCA), Color(0xFFFFFBF5), Color(0xFFE5B585),
    Color(0xFFC0733A),
    listOf(Color(0xFFF0D6B6), Color(0xFFEECFC0), Color(0xFFE5DABB)), 0.7f,
)

// Платные темы: свой стиль, акцентный цвет и флаг premium.

val WorldColors = AppColors(
    false, Color(0xFFF5F0E3),
    listOf(Color(0xFFF7F2E6), Color(0xFFF5F0E3), Color(0xFFEFEEDC)),
    Color(0xFFFFF8EA), Color(0xFFEEEAE1), Color(0xFFFFF8EA),
    Color(0xFF173044), Color(0xFF515C56), Color(0xFF1E6738),
    Color(0xFFFFFFFF), Color(0xFFA0AD90), Color(0xFFA82A2C),
    Color(0xFFD7E2C8), Color(0xFFFFFBF1), Color(0xFF8CC06B),
    Color(0xFF27663D),
    listOf(Color(0xFFE7EEDA), Color(0xFFE7EEDA), Color(0xFFE7EEDA)), 0f,
    ThemeStyle.WORLD, Color(0xFFB7DDEF), true,
)

/**
 * Like every palette from WorldColors on, it passes a ThemeStyle, an extra colour and true for
 * premium. Without the unlock flag, effectiveTheme redirects it through premiumFallback, which
 * sends family_board to sand.
 */
val BoardColors = AppColors(
    false, Color(0xFFF9DF82),
    listOf(Color(0xFFFAE38F), Color(0xFFF9DF82), Color(0xFFF6D873)),
    Color(0xFFFFF7E5), Color(0xFFF4E6C4), Color(0xFFFFF7E5),
    Color(0xFF242A35), Color(0xFF625A49), Color(0xFFC92135),
    Color(0xFFFFFFFF), Color(0xFFB59A6B), Color(0xFFAD2030),
    Color(0xFFE5D9B9), Color(0xFFFFF7E5), Color(0xFFF07A86),
    Color(0xFFC92135),
    listOf(Color(0xFFF4E6C4), Color(0xFFF4E6C4), Color(0xFFF4E6C4)), 0f,
    ThemeStyle.BOARD, Color(0xFF285FB0), true,
)

/**
 * The NEON style makes AppTheme set its typography in Manrope with Bold display and headline
 * weights.
 */
val NeonColors = AppColors(
    true, Color(0xFF101218),
    listOf(Color(0xFF141824), Color(0xFF101218), Color(0xFF0E1016)),
    Color(0xFF191E28), Color(0xFF222A36), Color(0xFF191E28),
    Color(0xFFF3F6FA), Color(0xFFA9B4C4), Color(0xFF75FFC8),
    Color(0xFF08251C), Color(0xFF465267), Color(0xFFFF8493),
    Color(0xFF2B3542), Color(0xFF101218), Color(0xFF3FBF94),
    Color(0xFF75FFC8),
    listOf(Color(0xFF191E28), Color(0xFF191E28), Color(0xFF191E28)), 0f,
    ThemeStyle.NEON, Color(0xFFB29CFF), true,
)

/**
 * NIGHT and ANIME both use Manrope with ExtraBold headings. The difference between these palettes
 * lies only in their colours.
 */
val NightCityColors = AppColors(
    true, Color(0xFF070C20),
    listOf(Color(0xFF0A1230), Color(0xFF070C20), Color(0xFF060A1A)),
    Color(0xFF0B1530), Color(0xFF13203F), Color(0xFF081223),
    Color(0xFFF5F4FF), Color(0xFFB7C5E4), Color(0xFFFF0BA7),
    Color(0xFFFFFFFF), Color(0xFF2C4A78), Color(0xFFFF4D7A),
    Color(0xFF1C2C52), Color(0xFF070C20), Color(0xFF0091B8),
    Color(0xFF00DCFF),
    listOf(Color(0xFF0B1530), Color(0xFF0B1530), Color(0xFF0B1530)), 0f,
    ThemeStyle.NIGHT, Color(0xFF00DCFF), true,
)

val AnimeColors = AppColors(
    true, Color(0xFF090C11),
    listOf(Color(0xFF0D1118), Color(0xFF090C11), Color(0xFF080A0F)),
    Color(0xFF1A2936), Color(0xFF223442), Color(0xFF141923),
    Color(0xFFFFF4E0), Color(0xFFC1D1D1), Color(0xFF98E5C5),
    Color(0xFF141923), Color(0xFF4A5C66), Color(0xFFF4AEB5),
    Color(0xFF2A3A44), Color(0xFF090C11), Color(0xFF6FBF9F),
    Color(0xFF98E5C5),
    listOf(Color(0xFF1A2936), Color(0xFF1A2936), Color(0xFF1A2936)), 0f,
    ThemeStyle.ANIME, Color(0xFFFFD083), true,
)

/**
 * It is the one premium palette that is light. Its NEON-style neighbours are all dark, so this one
 * gets dark system-bar icons.
 */
val IndustrialColors = AppColors(
    false, Color(0xFFF7F4EB),
    listOf(Color(0xFFF7F4EB), Color(0xFFF7F4EB), Color(0xFFF7F4EB)),
    Color(0xFFECE8DD), Color(0xFFE4DFD2), Color(0xFFF7F4EB),
    Color(0xFF080A08), Color(0xFF5F625E), Color(0xFF17191A),
    Color(0xFFC5FF00), Color(0xFF17191A), Color(0xFFB3261E),
    Color(0xFFD9D5CA), Color(0xFFF7F4EB), Color(0xFF17191A),
    Color(0xFF17191A),
    listOf(Color(0xFFF7F4EB), Color(0xFFF7F4EB), Color(0xFFF7F4EB)), 0f,
    ThemeStyle.INDUSTRIAL, Color(0xFFC5FF00), true,
)

/** Имена тем + человеческое имя. */
val Themes: List<Triple<String, () -> String, AppColors>> = listOf(
    Triple("dark", { tr("Тёмная", "Dark", "Oscuro") }, DarkColors),
    Triple("pink", { tr("Светлая розовая", "Light pink", "Rosa claro") }, PinkColors),
    Triple("khaki", { tr("Зелёная хаки", "Khaki green", "Verde caqui") }, KhakiColors),
    Triple("blue", { tr("Бледно-голубая", "Pale blue", "Azul pálido") }, BlueColors),
    Triple("sand", { tr("Песочная", "Sand", "Arena") }, SandColors),
    Triple("living_world", { tr("Живой мир", "Living world", "Mundo vivo") }, WorldColors),
    Triple("family_board", { tr("Семейная доска", "Family board", "Tablón familiar") }, BoardColors),
    Triple("night_city", { tr("Ночной мегаполис", "Night city", "Ciudad nocturna") }, NightCityColors),
    Triple("anime_city", { tr("Городской бит", "City beat", "Ritmo urbano") }, AnimeColors),
    Triple("neon_control", { tr("Неон", "Neon", "Neón") }, NeonColors),
    Triple("industrial", { tr("Индустриальная", "Industrial", "Industrial") }, IndustrialColors),
)

/** Какая бесплатная тема заменяет платную, если тема не разблокирована. */
private val premiumFallback = mapOf(
    "living_world" to "khaki",
    "family_board" to "sand",
    "neon_control" to "dark",
    "night_city" to "dark",
    "anime_city" to "dark",
    "industrial" to "sand",
)

/**
 * DarkColors is what readers get when no provider is above them. Because the local is static,
 * providing a different palette recomposes the whole provided subtree rather than tracking
 * individual reads.
 */
val LocalAppColors = staticCompositionLocalOf { DarkColors }

// ---- Шрифты ----

val Nunito = FontFamily(
    listOf(400, 600, 700, 800).map {
        // Each of the four weights points at the same variable font file with its weight axis
        // pinned to that value. One resource therefore serves 400, 600, 700 and 800.
        Font(
            R.font.nunito,
            FontWeight(it),
            variationSettings = FontVariation.Settings(FontVariation.weight(it)),
        )
    },
)

/**
 * Static files are used here, so Normal and Medium share the regular file. The Light weight and
 * below are not declared at all.
 */
val Balsamiq = FontFamily(
    Font(R.font.balsamiq_regular, FontWeight.Normal),
    Font(R.font.balsamiq_regular, FontWeight.Medium),

    // Веса от SemiBold и тяжелее берут bold-файл
    Font(R.font.balsamiq_bold, FontWeight.SemiBold),
    Font(R.font.balsamiq_bold, FontWeight.Bold),
    Font(R.font.balsamiq_bold, FontWeight.ExtraBold),
    Font(R.font.balsamiq_bold, FontWeight.Black),
)

/**
 * Same single-file, weight-axis scheme as Nunito. AppTheme uses it for the NEON, NIGHT and ANIME
 * styles.
 */
val Manrope = FontFamily(
    listOf(400, 600, 700, 800).map {
        Font(
            R.font.manrope,
            FontWeight(it),
            variationSettings = FontVariation.Settings(FontVariation.weight(it)),
        )
    },
)

/**
 * Only 400 and 700 are declared, so other requested weights resolve to whichever of these
 * Compose's font matching selects.
 */
val Caveat = FontFamily(
    listOf(400, 700).map {
        Font(
            R.font.caveat,
            FontWeight(it),
            variationSettings = FontVariation.Settings(FontVariation.weight(it)),
        )
    },
)

/** Oswald — переменные веса 400–600 плюс отдельный bold-файл. */
val Oswald = FontFamily(
    listOf(400, 500, 600).map { Font(R.font.oswald, FontWeight(it), variationSettings = FontVariation.Settings(FontVariation.weight(it))) } +
        Font(R.font.oswald_bold, FontWeight.Bold),
)

/**
 * Roboto Condensed — узкий гротеск (Industrial).
 */
val RobotoCondensed = FontFamily(
    listOf(400, 500, 700, 800, 900).map { Font(R.font.roboto_condensed, FontWeight(it), variationSettings = FontVariation.Settings(FontVariation.weight(it))) },
)

/**
 * Roboto Mono — моноширинный.
 */
val RobotoMono = FontFamily(
    listOf(400, 500).map { Font(R.font.roboto_mono, FontWeight(it), variationSettings = FontVariation.Settings(FontVariation.weight(it))) },
)

/**
 * Names are matched exactly against the first element of each Themes entry. Null or unknown names
 * give DarkColors.
 */
fun themeColors(name: String?): AppColors =
    Themes.firstOrNull { it.first == name }?.third ?: DarkColors

/** Эффективная тема: платная и не разблокирована → фолбэк на бесплатный аналог. */
fun effectiveTheme(name: String?, unlocked: Boolean): String {
    // Resolving through themeColors means a null or unknown name yields DarkColors, which is not
    // premium, so such names are never redirected.
    val c = themeColors(name)
    // For example, "night_city" with unlocked false is premium and maps to "dark", while "sand"
    // returns unchanged. A null name returns "dark", and an unknown "foo" is returned as is, later
    // resolving to DarkColors. A premium name missing from premiumFallback also falls back to
    // "dark".
    return if (c.premium && !unlocked) premiumFallback[name] ?: "dark" else name ?: "dark"
}

/** Текущий стиль — «Живой мир». */
internal val world: Boolean
    get() = ThemePalette.style == ThemeStyle.WORLD

/** Текущий стиль — неон. */
internal val neon: Boolean
    get() = ThemePalette.style == ThemeStyle.NEON

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // ThemeChoice is consulted first. Prefs is read only while ThemeChoice.name.value is null, and
    // the result is stored there so later recompositions skip the preference read.
    val name = ThemeChoice.name.value ?: Prefs(ctx).theme.also { ThemeChoice.name.value = it }
    // Same caching for the unlock flag. Once ThemeChoice.unlocked holds a value, Prefs is not read
    // again for it.
    val unlocked = ThemeChoice.unlocked.value ?: Prefs(ctx).themesUnlocked.also {
        ThemeChoice.unlocked.value = it
    }
    // The name is filtered by effectiveTheme before lookup, so a locked premium theme never
    // reaches the colour scheme.
    val colors = themeColors(effectiveTheme(name, unlocked))
    // These are plain assignments made during composition, before content composes. Code reading
    // world, neon or ThemePalette inside content therefore sees the current palette.
    ThemePalette.style = colors.style
    ThemePalette.light = !colors.isDark
    AppTheme(colors, content)
}

/** Строит Material3-тему из цветов AppColors. */
@Composable
fun AppTheme(c: AppColors, content: @Composable () -> Unit) {
    // The default Material scheme is copied so roles not listed keep Material's defaults.
    // Secondary mirrors primary, surface equals the background, and several surface-container
    // levels all take c.surface.
    val scheme = (if (c.isDark) darkColorScheme() else lightColorScheme()).copy(
        primary = c.primary,
        onPrimary = c.onPrimary,
        secondary = c.primary,
        onSecondary = c.onPrimary,
        background = c.bg,
        onBackground = c.text,
        surface = c.bg,
        onSurface = c.text,
        surfaceVariant = c.surface2,
        onSurfaceVariant = c.muted,
        error = c.error,
        outline = c.outline,
        outlineVariant = c.outline,
        surfaceContainer = c.surface,
        surfaceContainerHigh = c.sheet,
        surfaceContainerHighest = c.surface2,
        surfaceContainerLow = c.surface,
        surfaceContainerLowest = c.surface,
    )
    // Иконки системных панелей под тему: в светлой теме — тёмные.
    val view = LocalView.current
    // Skipped in edit mode, where the host view has no real Activity window to style.
    if (!view.isInEditMode) {
        // SideEffect runs after each composition that commits, so the bar appearance follows
        // palette changes.
        SideEffect {
            // If the view's context is not itself an Activity, the block exits and the bars keep
            // their current look.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = !c.isDark
                isAppearanceLightNavigationBars = !c.isDark   // иконки навбара под тему
            }
        }
    }
    // Descendants read the palette through LocalAppColors, while Material components read the
    // scheme built above.
    CompositionLocalProvider(LocalAppColors provides c) {
        // Тип по стилю темы: каждый стиль = свой шрифт + толщина заголовков.
        val nt = Typography()
        // For example, with DarkColors (default style) Nunito replaces every family. Display and
        // headline styles become ExtraBold because withFont's default heavy weight is used.
        val typo = when (c.style) {
            ThemeStyle.NEON -> withFont(nt, Manrope, FontWeight.Bold)
            ThemeStyle.WORLD -> withFont(nt, Balsamiq, FontWeight.Bold)
            ThemeStyle.NIGHT -> withFont(nt, Manrope, FontWeight.ExtraBold)
            ThemeStyle.ANIME -> withFont(nt, Manrope, FontWeight.ExtraBold)
            ThemeStyle.INDUSTRIAL -> withFont(nt, RobotoCondensed, FontWeight.Black)  // Industrial: узкий гротеск
            else -> withFont(nt, Nunito)                                              // остальные: Nunito
        }
        // The content-colour provider sits inside MaterialTheme, so c.text overrides the content
        // colour for everything in content.
        MaterialTheme(colorScheme = scheme, typography = typo) {
            // Цвет содержимого по умолчанию — цвет текста темы.
            CompositionLocalProvider(LocalContentColor provides c.text) { content() }
        }
    }
}

/** Подменяет начертание во всех стилях; `heavy` — вес для крупных заголовков. */
private fun withFont(base: Typography, f: FontFamily, heavy: FontWeight = FontWeight.ExtraBold): Typography {
    // The family is always replaced. The weight changes only when w is given, otherwise the style
    // keeps the weight from base.
    fun TextStyle.face(w: FontWeight? = null) = copy(fontFamily = f, fontWeight = w ?: fontWeight)
    // Display and headline styles take heavy, titles and labelLarge take Bold, and labelMedium and
    // labelSmall take SemiBold. Body styles keep base's weights and change only their family.
    return base.copy(
        displayLarge = base.displayLarge.face(heavy), displayMedium = base.displayMedium.face(heavy), displaySmall = base.displaySmall.face(heavy),
        headlineLarge = base.headlineLarge.face(heavy), headlineMedium = base.headlineMedium.face(heavy), headlineSmall = base.headlineSmall.face(heavy),
        titleLarge = base.titleLarge.face(FontWeight.Bold), titleMedium = base.titleMedium.face(FontWeight.Bold), titleSmall = base.titleSmall.face(FontWeight.Bold),
        bodyLarge = base.bodyLarge.face(), bodyMedium = base.bodyMedium.face(), bodySmall = base.bodySmall.face(),
        labelLarge = base.labelLarge.face(FontWeight.Bold), labelMedium = base.labelMedium.face(FontWeight.SemiBold), labelSmall = base.labelSmall.face(FontWeight.SemiBold),
    )
}
