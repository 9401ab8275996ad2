package de.brilaro.android.emojicompat

/**
 * Symbols that show as emoji by default: the pictographs of the emoji planes and the few BMP
 * symbols whose default presentation is emoji.
 */
private const val EMOJI_PRESENTATION =
    "[\\x{1F000}-\\x{1FAFF}\\x{231A}\\x{231B}\\x{23E9}-\\x{23EC}\\x{23F0}\\x{23F3}\\x{25FD}\\x{25FE}" +
        "\\x{2614}\\x{2615}\\x{2648}-\\x{2653}\\x{267F}\\x{2693}\\x{26A1}\\x{26AA}\\x{26AB}\\x{26BD}\\x{26BE}" +
        "\\x{26C4}\\x{26C5}\\x{26CE}\\x{26D4}\\x{26EA}\\x{26F2}\\x{26F3}\\x{26F5}\\x{26FA}\\x{26FD}\\x{2705}" +
        "\\x{270A}\\x{270B}\\x{2728}\\x{274C}\\x{274E}\\x{2753}-\\x{2755}\\x{2757}\\x{2795}-\\x{2797}\\x{27B0}" +
        "\\x{27BF}\\x{2B1B}\\x{2B1C}\\x{2B50}\\x{2B55}]"

/**
 * Symbols that show as text by default and as emoji only when the emoji variation selector
 * (U+FE0F) follows them, such as the copyright sign, arrows, the heart suit and dingbats.
 */
private const val TEXT_PRESENTATION =
    "[\\x{00A9}\\x{00AE}\\x{203C}\\x{2049}\\x{2122}\\x{2139}\\x{2194}-\\x{2199}\\x{21A9}\\x{21AA}\\x{2328}" +
        "\\x{23CF}\\x{23ED}-\\x{23EF}\\x{23F1}\\x{23F2}\\x{23F8}-\\x{23FA}\\x{24C2}\\x{25AA}\\x{25AB}\\x{25B6}" +
        "\\x{25C0}\\x{25FB}\\x{25FC}\\x{2600}-\\x{27BF}\\x{2934}\\x{2935}\\x{2B05}-\\x{2B07}\\x{3030}\\x{303D}" +
        "\\x{3297}\\x{3299}]"

/** A skin tone that may follow a person or a hand. */
private const val MODIFIER = "[\\x{1F3FB}-\\x{1F3FF}]"

/** One emoji without joiners: a default emoji symbol, or a text symbol made emoji by U+FE0F. */
private const val ELEMENT = "(?:$EMOJI_PRESENTATION\\x{FE0F}?|$TEXT_PRESENTATION\\x{FE0F})$MODIFIER?"

/** A part that a zero width joiner links on; the variation selector may be left out there. */
private const val JOINED = "\\x{200D}(?:$EMOJI_PRESENTATION|$TEXT_PRESENTATION)\\x{FE0F}?$MODIFIER?"

/**
 * Matches each emoji of a text as one match: a keycap (digit, # or * with U+20E3), a flag (two
 * regional indicators), a subdivision flag (black flag with tag characters), or a symbol with its
 * variation selector and skin tone and the further symbols that zero width joiners link to it
 * (families, professions). Plain text symbols without U+FE0F are no match.
 */
val emojiRegex = Regex(
    "[0-9#*]\\x{FE0F}?\\x{20E3}" +
        "|[\\x{1F1E6}-\\x{1F1FF}]{2}" +
        "|\\x{1F3F4}[\\x{E0020}-\\x{E007E}]+\\x{E007F}" +
        "|$ELEMENT(?:$JOINED)*"
)
