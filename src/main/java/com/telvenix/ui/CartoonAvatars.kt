/*
 * Maps string avatar ids to drawable art, background colours and display names, and draws and
 * picks avatars in Compose. Ids take the form of a gender letter, then an optional 'a' (animal) or
 * 'n' (night) marker, then a digit, such as 'f2', 'ma4' or 'mn3'. avatarIds builds the list for
 * one gender and adds the night ids only while the theme style is NIGHT or ANIME. avatarFor snaps
 * a stored id onto that list, and avatarName numbers entries by their position in it.
 * CartoonAvatar chooses the image source from the theme style and the id, and both pickers render
 * an avatarIds list as a grid of CartoonAvatar cells, reporting choices through callbacks.
 */
package com.telvenix.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvenix.R
import com.telvenix.logic.tr
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.telvenix.remote.Avatars
import androidx.compose.foundation.layout.ExperimentalLayoutApi

/** Животни. id: <пол>a<индекс> ("fa0"…, "ma0"…). */
private val ANIMALS = listOf(
    Triple("Щенок", "Puppy", "Cachorro"),
    Triple("Котёнок", "Kitten", "Gatito"),
    Triple("Медвежонок", "Bear cub", "Osezno"),
    Triple("Рысь", "Lynx", "Lince"),
    Triple("Обезьянка", "Monkey", "Monito"),
    Triple("Орлёнок", "Eaglet", "Aguilucho"),
    Triple("Панда", "Panda", "Panda"),
)

/** Фон на животните: един цвят за "fa<индекс>" и "ma<индекс>". */
val animalBg: Map<String, Color> = listOf(
    Color(0xFFFFE8C7), Color(0xFFFFE0D2), Color(0xFFF3E3D3), Color(0xFFFFF0D6),
    Color(0xFFE6F4D7), Color(0xFFD9ECFF), Color(0xFFE8EEF2),
).flatMapIndexed { i, c -> listOf("fa$i" to c, "ma$i" to c) }.toMap()

/**
 * Картинки на аватарите.
 * id → ключ в kidArt: "f<индекс>" (момиче) / "m<индекс>" (момче).
 */
private val kidArt = mapOf(
    "f0" to R.drawable.kid_f0, "f1" to R.drawable.kid_f1, "f2" to R.drawable.kid_f2,
    "f3" to R.drawable.kid_f3, "f4" to R.drawable.kid_f4, "f5" to R.drawable.kid_f5,
    "m0" to R.drawable.kid_m0, "m1" to R.drawable.kid_m1, "m2" to R.drawable.kid_m2,
    "m3" to R.drawable.kid_m3,
    // животните: "fa<индекс>" / "ma<индекс>"
    "fa0" to R.drawable.kid_fa0, "fa1" to R.drawable.kid_fa1, "fa2" to R.drawable.kid_fa2,
    "fa3" to R.drawable.kid_fa3, "fa4" to R.drawable.kid_fa4, "fa5" to R.drawable.kid_fa5,
    "fa6" to R.drawable.kid_fa6,
    "ma0" to R.drawable.kid_ma0, "ma1" to R.drawable.kid_ma1, "ma2" to R.drawable.kid_ma2,
    "ma3" to R.drawable.kid_ma3, "ma4" to R.drawable.kid_ma4, "ma5" to R.drawable.kid_ma5,
    "ma6" to R.drawable.kid_ma6,
)
/** Фон на всеки аватар. */
private val avatarBg: Map<String, Color> by lazy {
    // Built on first access. The animal keys ('fa0'…'ma6') do not collide with the kid keys here,
    // so the merged map holds 10 + 14 = 24 entries.
    mapOf(
        "f0" to Color(0xFFFFD9E4), "f1" to Color(0xFFD9ECFF), "f2" to Color(0xFFE6F4D7),
        "f3" to Color(0xFFF1E3FF), "f4" to Color(0xFFDDF7EE), "f5" to Color(0xFFFFF0D6),
        "m0" to Color(0xFFD9ECFF), "m1" to Color(0xFFFFE8C7), "m2" to Color(0xFFE6F4D7),
        "m3" to Color(0xFFFFE0E0),
    ) + animalBg   // и фоновете на животните
}

/** Нощните аватари ("fn…"/"mn…") → обикновен аватар, чиято картинка и фон се ползват вместо тях. */
private val nightFallback = mapOf(
    "fn1" to "f0", "fn2" to "f1", "fn3" to "f3", "fn4" to "f5", "fn5" to "f4",
    "mn1" to "m0", "mn2" to "m2", "mn3" to "m1", "mn4" to "m3", "mn5" to "m3",
)
/** Картинка на аватара; непознат id → неутрална. */
fun kidArtRes(id: String?): Int = kidArt[id] ?: R.drawable.kid_neutral
/** Фон на аватара; непознат id → светъл фон по подразбиране. */
fun kidArtBg(id: String?): Color = avatarBg[id] ?: Color(0xFFFFE8C7)

/** id на рисуваните аватари за пола; нощните ("fn…"/"mn…") се добавят в нощната и аниме темата. */
fun avatarIds(gender: String?): List<String> {
    // Read on every call, so the returned list changes with the theme style. For 'f' under NIGHT
    // it is fn1..fn5, f0..f5, fa0..fa6 (18 ids), and under any other style it has 13 ids. For 'm'
    // the counts are 16 and 11.
    val night = themeKids
    // Any gender other than 'f' or 'm', null included, gives an empty list, because animalIds is
    // empty for it too. The pickers branch on that emptiness.
    return when (gender) {
        "f" -> (if (night) (1..5).map { "fn$it" } else emptyList()) + (0..5).map { "f$it" }
        "m" -> (if (night) (1..5).map { "mn$it" } else emptyList()) + (0..3).map { "m$it" }
        else -> emptyList()
    } + animalIds(gender)
}

/**
 * True only for NIGHT and ANIME, the same two styles that get portrait rendering in CartoonAvatar.
 */
private val themeKids: Boolean
    get() = ThemePalette.style == ThemeStyle.NIGHT || ThemePalette.style == ThemeStyle.ANIME

/** true за нощните аватари ("fn…"/"mn…"). */
fun isNightKid(id: String?): Boolean = id != null && id.length == 3 && id[1] == 'n'

/** id на животните за пола ("fa0"… / "ma0"…). */
fun animalIds(gender: String?): List<String> = when (gender) {
    "f", "m" -> ANIMALS.indices.map { "${gender}a$it" }
    else -> emptyList()
}

/**
 * Animal ids are named after their species, and every other id gets an ordinal from its position
 * in ids, so the label depends on the list passed in. 'f2' reads 'Avatar 3' in the day list for
 * 'f', but 'Avatar 8' under NIGHT, where five night ids come before it.
 */
private fun avatarName(id: String, ids: List<String>): String =
    if (id.length == 3 && id[1] == 'a')
        /**
         * For example, 'ma4' takes ANIMALS[4] and passes its three names to tr. An index past the
         * end of ANIMALS yields an empty name.
         */
        ANIMALS.getOrNull(id[2].digitToInt())?.let { tr(it.first, it.second, it.third) } ?: ""
    else tr("Аватар ${ids.indexOf(id) + 1}", "Avatar ${ids.indexOf(id) + 1}", "Avatar ${ids.indexOf(id) + 1}")

/** Валиден аватар за пола: текущият, ако е в списъка, иначе същото животно/нощен аватар за пола или първият. */
fun avatarFor(gender: String?, avatar: String?): String {
    // Built with the current theme, so a night id saved under NIGHT is no longer in the list once
    // the style changes and falls through to the steps below.
    val ids = avatarIds(gender)
    // An exact match wins. A null or empty avatar skips straight to the remapping.
    if (!avatar.isNullOrEmpty() && avatar in ids) return avatar
    // животно или нощен аватар от другия пол → същият индекс за този пол
    if (avatar != null && avatar.length == 3 && (avatar[1] == 'a' || avatar[1] == 'n')) {
        // Keeps the marker and digit and swaps the gender letter, so avatarFor('m', 'fa3') gives
        // 'ma3'. A night id under a non-night style fails the membership test here, because
        // avatarIds left the night ids out.
        val legacy = gender + avatar[1] + avatar[2]; if (legacy in ids) return legacy
    }
    // Otherwise the first id of the list is used: 'm0' by day, or 'mn1' under NIGHT. An empty list
    // (no gender) yields an empty string.
    return ids.firstOrNull() ?: ""
}

/**
 * Any value other than 'm' or 'f', null included, returns n.
 */
fun byGender(gender: String?, m: String, f: String, n: String) = when (gender) {
    "m" -> m; "f" -> f; else -> n
}

/** Един рисуван аватар (дете или животно) + цвят за фон. photo ≠ null → показва
 *  изрязаната снимка (кръг) вместо рисунка. */
@Composable
fun CartoonAvatar(
    id: String?, size: Dp, modifier: Modifier = Modifier,
    description: String? = null, bg: Color? = null,
    photo: ImageBitmap? = null     // своя снимка вместо рисувания аватар
) {
    // A photo takes priority over every theme branch below, and id and bg are ignored in that
    // case.
    if (photo != null) {
        // Crop fills the circle without distortion. Only this branch hands description straight to
        // Image; the others attach it through semantics.
        Image(photo, description, modifier.size(size).clip(CircleShape).background(Color.White), contentScale = ContentScale.Crop)
        return
    }
    // аниме тема: портрет на нощния аватар със заоблени ъгли
    if (ThemePalette.style == ThemeStyle.ANIME && isNightKid(id)) {
        // ANIME style with a night id draws the portrait from anPortraitRes, clipped to a rounded
        // square whose corner radius scales with size: 72dp gives 8.64dp corners.
        val res = anPortraitRes(id)
        // Image gets a null description, and the semantics modifier is added only when a
        // description is given. BiasAlignment(0, -0.7) keeps the crop centred horizontally and
        // shifted toward the top of the picture.
        Image(painterResource(res), null, modifier.size(size).clip(RoundedCornerShape(size * 0.12f)).background(An.slate).let { if (description != null) it.semantics { contentDescription = description } else it },
            alignment = BiasAlignment(0f, -0.7f), contentScale = ContentScale.Crop)
    } else if (ThemePalette.style == ThemeStyle.NIGHT && (isNightKid(id) || id?.getOrNull(1) == 'a')) {
        // нощна тема: портрет на тъмен градиентен фон
        val target = ncPortraitRes(id.orEmpty())
        // NIGHT style covers both night ids and animals, because the check looks only at the
        // second character. The portrait sits on a fixed vertical gradient. A null id fails both
        // conditions above, so orEmpty() only satisfies the String type.
        Image(painterResource(target), null, modifier.size(size).clip(CircleShape).background(Brush.verticalGradient(listOf(Color(0xFF2A1B5C), Color(0xFF0B1530)))).let { if (description != null) it.semantics { contentDescription = description } else it },
            alignment = BiasAlignment(0f, -0.75f), contentScale = ContentScale.Crop)
    } else {
        // This is the day branch, also reached by night ids under other styles. 'fn3' has no art
        // of its own, so nightFallback maps it to 'f3' and kid_f3 is shown. Unknown ids get
        // kid_neutral.
        val res = kidArt[id] ?: nightFallback[id]?.let { kidArt[it] } ?: R.drawable.kid_neutral
        // Background precedence is the explicit bg, then the id's own colour, then the fallback
        // id's colour, then the same default as kidArtBg.
        Image(painterResource(res), null,
            modifier.size(size).clip(CircleShape).background(bg ?: avatarBg[id] ?: nightFallback[id]?.let { avatarBg[it] } ?: Color(0xFFFFE8C7))
                .let { if (description != null) it.semantics { contentDescription = description } else it },
            contentScale = ContentScale.Crop)
    }
}

/** Избор на пол + аватар. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GenderAvatarPicker(gender: String?, avatar: String?, onChange: (gender: String, avatar: String) -> Unit) {
    val c = LocalAppColors.current
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The tab index is -1 when no gender is set. On a tab change avatarFor remaps the current
        // avatar into the new gender's list. Going from 'f' with 'fa3' gives ('m', 'ma3'), while
        // 'f2' becomes the first boy id.
        SegmentedTabs(listOf(tr("Девочка", "Girl", "Niña") to null, tr("Мальчик", "Boy", "Niño") to null),
            index = when (gender) { "f" -> 0; "m" -> 1; else -> -1 }) { i ->
            val g = if (i == 0) "f" else "m"
            onChange(g, avatarFor(g, avatar))
        }
        // Empty until a gender is chosen, which shows the hint text instead of the grid.
        val ids = avatarIds(gender)
        if (ids.isEmpty()) {
            Muted(tr("Выберите, чтобы подобрать мультяшный аватар и обращаться к ребёнку в правильном роде.",
                     "Choose one to pick a cartoon avatar and address your child correctly.",
                     "Elige para escoger un avatar y dirigirnos a tu hijo correctamente."))
        } else FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ids.forEach { id ->
                val sel = id == avatar
                // Unselected cells keep a transparent 3dp ring, so selecting one does not shift
                // the layout. gender is 'f' or 'm' whenever the grid exists, so the ?: only
                // satisfies the String type.
                Box(Modifier.clip(CircleShape).border(3.dp, if (sel) c.primary else Color.Transparent, CircleShape).clickable { onChange(gender ?: "", id) }.padding(4.dp), contentAlignment = Alignment.TopStart) {
                    // The check mark appended to the description identifies the selected cell to
                    // screen readers.
                    CartoonAvatar(id, 54.dp, description = avatarName(id, ids) + if (sel) " ✓" else "")
                }
            }
        }
    }
}

/** Лист за избор на аватар на детето. Връща id-то на избрания аватар чрез onPick.
 *  onPhoto ≠ null добавя секцията „Своя снимка" (избор от галерията или
 *  премахване на снимката с onPhoto(null)). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChildAvatarSheet(
    gender: String, current: String,
    onDismiss: () -> Unit, onPick: (String) -> Unit,
    photo: ImageBitmap? = null, onPhoto: ((ByteArray?) -> Unit)? = null
) {
    val c = LocalAppColors.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A local draft, seeded from current once. remember has no key, so a later change of current
    // is ignored while the sheet stays composed. onPick runs only from the Done action.
    var picked by remember { mutableStateOf(current) }
    // Set when a chosen image cannot be decoded, and cleared only by a later successful pick.
    var failed by remember { mutableStateOf(false) }
    // без пол → показваме целия каталог, за да може да си избере
    val ids = avatarIds(gender).ifEmpty { avatarIds("f") + avatarIds("m") }
    // A null uri (picker cancelled) or a missing onPhoto does nothing. Decoding runs on the IO
    // dispatcher in the composition's scope, so leaving the sheet cancels a decode that is still
    // running.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null && onPhoto != null) scope.launch {
            val bytes = withContext(Dispatchers.IO) { Avatars.fromUri(ctx, uri) }
            // A null result counts as failure: it only raises the message flag, and onPhoto is not
            // called.
            if (bytes != null) { failed = false; onPhoto(bytes) }
            else failed = true
        }
    }
    // „Готово": записва само ако изборът е различен, иначе само затваря
    BottomPanel(tr("Мой аватар", "My avatar", "Mi avatar"), AppIcons.user, c.primary,
        onDismiss = onDismiss,
        action = tr("Готово", "Done", "Listo"),
        actionEnabled = picked.isNotEmpty(),
        onAction = { if (picked != current) onPick(picked) else onDismiss() }) {
        // The photo section appears only when onPhoto is supplied. Without it the sheet offers
        // cartoon avatars alone.
        if (onPhoto != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The ring turns primary only while a photo is set, matching the selection ring in
                // the grid below.
                Box(Modifier.size(72.dp).clip(CircleShape).background(c.surface2)
                    .border(3.dp, if (photo != null) c.primary else Color.Transparent, CircleShape), contentAlignment = Alignment.Center) {
                    if (photo != null) CartoonAvatar(null, 72.dp, description = tr("Моё фото", "My photo", "Mi foto"), photo = photo)
                    else Icon(AppIcons.camera, null, Modifier.size(32.dp), tint = c.muted)
                }
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // ImageOnly limits the system media picker to images.
                    AppTextButton(
                        onClick = { pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                        content = { Text(if (photo != null) tr("Сменить фото", "Change photo", "Cambiar foto")
                                         else tr("Поставить своё фото", "Use my photo", "Poner mi foto")) }
                    )
                    // Passing null asks the caller to drop the photo. The drafted cartoon choice
                    // in picked is left as it is.
                    if (photo != null) AppTextButton(onClick = { onPhoto(null) }) {
                        Text(tr("Убрать и вернуть аватар", "Remove photo", "Quitar foto"))
                    }
                }
            }
            if (failed) Muted(tr("Не получилось открыть фото — попробуй другое",
                                 "Couldn't open the photo — try another one",
                                 "No se pudo abrir la foto: prueba otra"))
        }
        // The hint changes with photo because a photo overrides the cartoon drawing in
        // CartoonAvatar.
        Muted(if (photo != null) tr("Или выбери мультяшного — он будет, если убрать фото.",
                                    "Or pick a cartoon one — it shows if you remove the photo.",
                                    "O elige uno animado: aparece si quitas la foto.")
              else tr("Выбери, какой ты сегодня — ребёнок или зверёк. Поменять можно в любой момент.",
                      "Pick the one that feels like you — a kid or an animal. You can change it any time.",
                      "Elige el que va contigo: un niño o un animalito. Puedes cambiarlo cuando quieras."))
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // When gender yields no ids, the grid shows both catalogues joined, and avatarName
            // numbers by position in that combined list. By day 'm0' sits at index 13 and reads
            // 'Avatar 14'.
            ids.forEach { id ->
                val sel = id == picked
                // A tap only updates the draft. The 4dp ring stays transparent when unselected, so
                // the layout does not move.
                Box(Modifier.clip(CircleShape).border(4.dp, if (sel) c.primary else Color.Transparent, CircleShape)
                    .clickable { picked = id }.padding(4.dp), contentAlignment = Alignment.TopStart) {
                    CartoonAvatar(id, 72.dp, description = avatarName(id, ids) + if (sel) " ✓" else "")
                }
            }
        }
    }
}

/** Рамка около аватара според темата: в WORLD — зелен кръг, в BOARD — бяла подложка
 *  с по-широк долен край, в NEON — тънка кръгла рамка в основния цвят,
 *  в NIGHT/ANIME — рамките на съответната тема, в PLAIN/INDUSTRIAL — без рамка. */
@Composable
fun ThemedAvatarFrame(c: AppColors, size: Dp, content: @Composable () -> Unit) {
    // In the sized branches the outer box is size plus twice the padding, so the avatar itself
    // keeps its size.
    when (c.style) {
        // WORLD uses size + 8dp with 4dp padding, leaving exactly size for content: a 64dp avatar
        // sits in a 72dp green disc.
        ThemeStyle.WORLD ->
            Box(Modifier.size(size + 8.dp).clip(CircleShape)
                .background(Color(0xFF7DBA5E)).padding(4.dp), contentAlignment = Alignment.Center) {
                content()
            }
        // BOARD ignores size. The frame takes the content's own size and adds 8dp to its width and
        // 14dp to its height.
        ThemeStyle.BOARD ->
            // бяла подложка: 4dp отстрани и отгоре, 10dp отдолу
            Box(Modifier
                .background(Color.White, RoundedCornerShape(3.dp))
                .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 10.dp),
                contentAlignment = Alignment.TopStart) { Box(
                Modifier.clip(RoundedCornerShape(2.dp)), contentAlignment = Alignment.TopStart) {
                content()
            } }
        // NEON uses size + 6dp with 3dp padding, leaving size inside. The 2dp border lies within
        // the padding, so it does not overlap the content.
        ThemeStyle.NEON ->
            Box(Modifier.size(size + 6.dp).clip(CircleShape)
                .border(2.dp, c.primary, CircleShape).padding(3.dp), contentAlignment = Alignment.Center) {
                content()
            }
        // NIGHT and ANIME delegate to their theme's own frame and pass size through.
        ThemeStyle.NIGHT -> NcAvatarFrame(size, content)
        ThemeStyle.ANIME -> AnAvatarFrame(size, content)
        // No wrapper, so the caller's layout sees the content's size directly.
        ThemeStyle.PLAIN, ThemeStyle.INDUSTRIAL -> content()
    }
}

/**
 * Null or any unknown code maps to the 'not chosen' label, the same case that gives the -1 tab
 * index in GenderAvatarPicker.
 */
fun genderLabel(gender: String?) = when (gender) { "f" -> tr("Девочка", "Girl", "Niña"); "m" -> tr("Мальчик", "Boy", "Niño"); else -> tr("Не выбрано", "Not chosen", "Sin elegir") }
