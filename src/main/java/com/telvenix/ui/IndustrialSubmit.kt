/*
 * Shows a full-screen dialog where a child hands in a task run, with a photo that may be required
 * or optional. IndustrialSubmit holds no state of its own. The caller passes in the run, its
 * definition, the photo bytes and the busy, error, photo-required and late flags, and gets the
 * camera, gallery, remove, dismiss and submit actions back through callbacks. Connectivity is
 * checked once, when the dialog opens, to decide whether to show an offline notice. Private
 * helpers draw the task summary row, the photo preview decoded from the raw bytes, and the two
 * photo source buttons.
 */
package com.telvenix.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.TaskDef
import com.telvenix.remote.TaskRun

/**
 * Neutral fill shared by the disabled submit button, the offline notice, the cancel button, the
 * art tile, the zero-points badge, the photo buttons and the empty preview.
 */
private val Chip = Color(0xFFE2E1DB)

/** Есть ли сейчас проверенный выход в интернет. Ошибка проверки — считаем,
 *  что сеть есть. */
private fun indOnline(ctx: Context): Boolean = try {
    // If the service lookup returns null, caps becomes null and the function returns false, so the
    // dialog shows as offline. Only a thrown exception gives the optimistic true.
    val cm = ctx.getSystemService(ConnectivityManager::class.java)
    val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
    // VALIDATED is set only after the system has confirmed internet access. A network that is
    // connected but not validated counts as offline here.
    caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
} catch (_: Throwable) { true }

/** «Сдать задание»: диалог сдачи с фото. */
@Composable
fun IndustrialSubmit(
    run: TaskRun,
    task: TaskDef?,
    busy: Boolean,
    photo: ByteArray?,
    photoError: Boolean,
    needPhoto: Boolean,
    /** Срок пропущен — подскажем, что засчитается половина. */
    late: Boolean,
    onCamera: () -> Unit,
    onGallery: () -> Unit,
    onRemovePhoto: () -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    val ctx = LocalContext.current
    // remember has no keys, so the check runs once when the dialog enters composition. If the
    // connection drops or returns while the dialog is open, the offline notice does not change.
    val online = remember { indOnline(ctx) }
    // busy always blocks submission, so a second tap is ignored while sending. For example,
    // busy=false, needPhoto=true, photo=null gives false; once the photo bytes arrive, the result
    // is true. With needPhoto=false the photo does not matter.
    val canSubmit = !busy && (photo != null || !needPhoto)
    // usePlatformDefaultWidth=false lets the dialog fill the screen width.
    // decorFitsSystemWindows=false lets content draw under the system bars, which is why the
    // column below adds systemBarsPadding itself. A back press or outside tap also calls
    // onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        IndDialogEdgeToEdge()
        // Modifier order matters here. The background comes before systemBarsPadding, so the ivory
        // colour extends under the bars. verticalScroll comes before the paddings, so the padding
        // belongs to the scrolled content and scrolls with it.
        Column(
            Modifier
                .fillMaxSize()
                .background(Ind.ivory)
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 26.ip)
                .padding(top = 18.ip, bottom = 30.ip),
            verticalArrangement = Arrangement.spacedBy(18.ip),
        ) {
            /** Шапка: квадратная «назад» + заголовок. */
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This icon-only tile calls the same onDismiss as the Cancel button and the
                // dialog's own dismiss request. The semantics label gives screen readers text to
                // announce.
                Box(
                    Modifier
                        .size(100.ip, 120.ip)
                        .clip(IndCut(18.ip))
                        .background(Ind.lime)
                        .clickable(onClick = onDismiss)
                        .semantics { contentDescription = tr("Назад", "Back", "Atrás") },
                    contentAlignment = Alignment.Center,
                ) { IndIcon(R.drawable.ind_ic_back, 60, Ind.ink) }
                Spacer(Modifier.width(26.ip))
                // weight(1f) gives the title whatever width is left after the fixed tile and
                // spacer. Long titles wrap to at most two lines.
                IndDisplay(
                    tr("Сдать задание", "Hand in a task", "Entregar tarea"),
                    104, Ind.ink, Modifier.weight(1f), maxLines = 2,
                )
            }

            /** Карточка: задание → как считается → фото → сдать. */
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(IndCut(26.ip))
                    .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(26.ip)),
            ) {
                /** 1. Что за задание. */
                IndSubmitTaskRow(run, task)
                // Divider inset to match the card's horizontal padding, separating the task row
                // from the rest.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 26.ip)
                        .height(1.5.dp)
                        .background(Ind.ink.copy(alpha = 0.3f)),
                )

                /** 2. Как это зачтётся. */
                Column(Modifier.padding(26.ip), verticalArrangement = Arrangement.spacedBy(18.ip)) {
                    // Both conditions are needed. A run with status "returned" but a blank note
                    // falls back to the normal "how it counts" text, because there is no feedback
                    // to show.
                    val returned = run.status == "returned" && run.note.isNotBlank()
                    Column(verticalArrangement = Arrangement.spacedBy(6.ip)) {
                        IndDisplay(
                            if (returned) tr("Что поправить", "What to fix", "Qué arreglar")
                            else tr("Как засчитают", "How it counts", "Cómo cuenta"),
                            46, Ind.ink, maxLines = 1,
                        )
                        // The returned note replaces the points explanation entirely, so the late
                        // warning is never shown for a returned run.
                        if (returned) {
                            IndText(run.note, 30, Ind.ink)
                        } else if (run.points > 0) {
                            IndText(
                                tr("Баллы начислятся, когда родитель проверит.",
                                    "Points arrive once the parent checks.",
                                    "Los puntos llegan cuando los padres lo revisen."),
                                30, Ind.ink,
                            )
                            if (late) IndText(
                                tr("Срок прошёл — засчитается половина.",
                                    "It's past the deadline — you'll get half.",
                                    "Pasó el plazo: te darán la mitad."),
                                28, Ind.danger,
                            )
                        } else {
                            // Used for zero-point runs and for any points value that is not above
                            // zero.
                            IndText(
                                tr("Родитель посмотрит и отметит, что сделано.",
                                    "Your parent will take a look and mark it done.",
                                    "Tus padres lo verán y lo marcarán como hecho."),
                                30, Ind.ink,
                            )
                        }
                    }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(1.5.dp)
                            .background(Ind.ink.copy(alpha = 0.3f)),
                    )

                    /** 3. Фото. */
                    Row(verticalAlignment = Alignment.Bottom) {
                        // weight(1f) pushes the photo-required or optional hint to the right edge.
                        // Bottom alignment lines the smaller hint up with the larger heading.
                        IndDisplay(tr("Моё фото", "My photo", "Mi foto"), 46, Ind.ink, Modifier.weight(1f), maxLines = 1)
                        if (needPhoto) IndText(
                            tr("Родитель просит фото",
                                "The parent wants a photo",
                                "Los padres piden una foto"),
                            26, Ind.ink, maxLines = 1, weight = FontWeight.Medium,
                        )
                        else IndText(
                            tr("Фото по желанию",
                                "Photo is optional",
                                "Foto opcional"),
                            26, Ind.muted, maxLines = 1,
                        )
                    }
                    // Shows the decoded photo with a remove control, or a placeholder when there
                    // is none.
                    IndPhotoPreview(photo, onRemovePhoto)
                    // photoError is shown regardless of whether a photo is present, so the message
                    // stays until the caller clears the flag.
                    if (photoError) IndText(
                        tr("Не получилось открыть фото — попробуй ещё раз",
                            "Couldn't open the photo — try again",
                            "No se pudo abrir la foto: inténtalo de nuevo"),
                        28, Ind.danger,
                    )
                    // Both buttons take weight(1f), so they split the row width equally.
                    Row(horizontalArrangement = Arrangement.spacedBy(14.ip), verticalAlignment = Alignment.Top) {
                        IndPhotoButton(
                            R.drawable.ind_ic_camera,
                            tr("Снять фото", "Take photo", "Hacer foto"),
                            Modifier.weight(1f), onCamera,
                        )
                        IndPhotoButton(
                            R.drawable.ind_ic_image,
                            tr("Галерея", "Gallery", "Galería"),
                            Modifier.weight(1f), onGallery,
                        )
                    }

                    /** 4. Сдать. */
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 112.ip)
                            .clip(IndCut(18.ip))
                            .background(if (canSubmit) Ind.lime else Chip)
                            .clickable(enabled = canSubmit, onClick = onSubmit),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The button is built from a Row so the icon and label stay centred
                        // together. clickable is enabled only when canSubmit is true, so taps do
                        // nothing while it is greyed out, and the colours switch to match.
                        IndIcon(R.drawable.ind_ic_upload, 60, if (canSubmit) Ind.ink else Ind.muted)
                        Spacer(Modifier.width(30.ip))
                        // The label changes to a sending message while busy. busy also disables
                        // the button through canSubmit.
                        IndDisplay(
                            if (busy) tr("Отправляю…", "Sending…", "Enviando…")
                            else tr("Сдать", "Hand in", "Entregar"),
                            52, if (canSubmit) Ind.ink else Ind.muted, maxLines = 1,
                        )
                    }
                    // Shown only when the one-time check found no validated network. Because a
                    // failed check counts as online, an exception hides this notice.
                    if (!online) Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(IndCut(12.ip))
                            .background(Chip)
                            .padding(horizontal = 24.ip, vertical = 18.ip),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IndIcon(R.drawable.ind_ic_cloud, 52, Ind.ink)
                        Spacer(Modifier.width(20.ip))
                        IndText(
                            tr("Нет связи — сдача сохранится на телефоне и уйдёт родителю, когда появится интернет.",
                                "No connection — it's saved on the phone and goes to your parent once there's internet.",
                                "Sin conexión: se guarda en el teléfono y llega a tus padres cuando haya internet."),
                            26, Ind.muted,
                        )
                    }

                    // Cancel uses the same onDismiss as the back tile. Nothing is sent and the
                    // photo callbacks are not touched.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 92.ip)
                            .clip(IndCut(14.ip))
                            .background(Chip)
                            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(14.ip))
                            .clickable(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) { IndDisplay(tr("Отмена", "Cancel", "Cancelar"), 44, Ind.ink, maxLines = 1) }
                }
            }
        }
    }
}

/**
 * Builds the summary row: an illustration tile, the run title with its status line, and a badge on
 * the right showing points or the kind of task.
 */
@Composable
private fun IndSubmitTaskRow(run: TaskRun, task: TaskDef?) {
    Row(Modifier.fillMaxWidth().padding(22.ip), verticalAlignment = Alignment.CenterVertically) {
        /** Иллюстрация задания. Нет в наборе — значок-планшет, и плитка
         *  не пустует. */
        val art = indTaskArt(run.title)
        // The art is looked up by the run title, so runs with the same title share the same
        // picture. Crop fills the fixed tile without leaving bands.
        Box(
            Modifier.size(190.ip, 116.ip).clip(IndCut(12.ip)).background(Chip),
            contentAlignment = Alignment.Center,
        ) {
            if (art != null) Image(
                painterResource(art), null,
                Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
            ) else IndIcon(R.drawable.ind_ic_clipboard, 56, Ind.ink)
        }
        Spacer(Modifier.width(24.ip))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.ip)) {
            IndDisplay(run.title, 44, Ind.ink, maxLines = 2)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IndIcon(R.drawable.ind_ic_clock_bold, 36, Ind.ink); Spacer(Modifier.width(10.ip))
                // Uses only the first element of the pair from runStatus and capitalises its first
                // character. An empty string stays empty.
                val status = runStatus(run).first.replaceFirstChar { it.uppercase() }
                IndText(status, 28, Ind.ink, maxLines = 2)
            }
        }
        Spacer(Modifier.width(14.ip))
        // When the task definition is present, its isDuty wins. Only when task is null does this
        // fall back to comparing run.kind with "duty". For example, task=null with kind "duty"
        // gives true.
        val duty = task?.isDuty ?: (run.kind == "duty")
        Box(
            Modifier.clip(IndCut(10.ip)).background(if (run.points > 0) Ind.lime else Chip)
                .padding(horizontal = 20.ip, vertical = 10.ip),
            contentAlignment = Alignment.TopStart,
        ) {
            // Points above zero show as, for example, "+5" for 5 points on a lime background.
            // Otherwise the label depends on duty. Zero or negative points use the neutral chip
            // colour.
            IndText(
                if (run.points > 0) "+${run.points}"
                /** Обязанность без баллов — «Своё дело». */
                else if (duty) tr("Своё дело", "My job", "Lo mío")
                else tr("Без баллов", "No points", "Sin puntos"),
                28, Ind.ink, weight = FontWeight.Medium, maxLines = 1,
            )
        }
    }
}

/** Выбранное фото на всю ширину блока с обрезкой; без фото — серая плитка
 *  с подсказкой. */
@Composable
private fun IndPhotoPreview(photo: ByteArray?, onRemove: () -> Unit) {
    // The key is compared by equality, and ByteArray equality is by reference. So decoding runs
    // again only when the caller passes a different array, not when the same array's contents
    // change. If decodeByteArray cannot decode the bytes it returns null, and the placeholder is
    // shown as if there were no photo.
    val bmp = remember(photo) { photo?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() } }
    Box(
        Modifier
            .fillMaxWidth()
            .height(348.ip)
            .clip(IndCut(22.ip))
            .background(Chip),
        contentAlignment = Alignment.Center,
    ) {
        // The remove control appears only when a bitmap was decoded. Bytes that fail to decode
        // leave nothing to remove from this view.
        if (bmp != null) {
            Image(bmp, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            /** Убрать — круглая кнопка в углу поверх фото. */
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.ip)
                    .size(64.ip)
                    .clip(CircleShape)
                    .background(Ind.panel)
                    .clickable(onClick = onRemove)
                    .semantics { contentDescription = tr("Убрать фото", "Remove photo", "Quitar foto") },
                contentAlignment = Alignment.Center,
            ) { IndIcon(R.drawable.ind_ic_close, 34, Ind.onPanel) }
        } else Column(
            verticalArrangement = Arrangement.spacedBy(10.ip),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Placeholder shown both when no photo is selected and when the bytes could not be
            // decoded.
            IndIcon(R.drawable.ind_ic_camera, 84, Ind.muted)
            IndText(
                tr("Пока без фото", "No photo yet", "Aún sin foto"),
                28, Ind.muted, align = TextAlign.Center,
            )
        }
    }
}

/**
 * Builds one photo source button. The caller's modifier comes first, which lets the caller's
 * weight(1f) size the button inside its row.
 */
@Composable
private fun IndPhotoButton(icon: Int, label: String, modifier: Modifier, onClick: () -> Unit) {
    // clickable comes before the horizontal padding, so the whole button, padding included,
    // responds to taps.
    Row(
        modifier
            .heightIn(min = 88.ip)
            .clip(IndCut(12.ip))
            .background(Chip)
            .border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(12.ip))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.ip),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndIcon(icon, 48, Ind.ink); Spacer(Modifier.width(18.ip))
        IndDisplay(label, 36, Ind.ink, maxLines = 1)
    }
}
