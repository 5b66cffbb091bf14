/*
 * Decides which search candidates match a title. pickBestMatches sends each candidate that has a
 * normalized title through scoreCandidate. scoreCandidate cleans both titles, stores a cosine
 * similarity of their uppercased, feature-stripped forms, then sets a MatchStatus through a fixed
 * cascade: expected-album, type and artist checks first, then exact and suffix equality, then
 * feature-pattern rules for either or both titles. Every CORRECT candidate is kept, plus at most
 * one UNKNOWN candidate, the highest scorer at 0.85 or above, appended last. Candidates are
 * mutated in place, and the static helpers keep no state.
 */
package dorralin.pro.Widget.e;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;
import dorralin.pro.Utils.CosineSimilarity;
import dorralin.pro.Utils.TableCodec;
import dorralin.pro.Utils.TextCodec;

public class TitleMatcher {
    private static final String featurePattern = Strings.decode("");
    private static final String bracketPattern = Strings.decode("");

    public static String extractFeature(String title) {
        String regex = Strings.decode("");
        // The whole title must match the pattern before find() is used to pull group 1.
        if (title.matches(regex)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(title);
            if (matcher.find()) {
                String feature = matcher.group(1);
                // 只在开头出现一次时不算
                if (title.startsWith(feature) && title.indexOf(feature) == title.lastIndexOf(feature)) {
                    return null;
                }
                // 取最后一次出现之前的一个字符，符合时一并带上
                int idx = title.lastIndexOf(feature);
                // Reaching here, a non-empty feature either repeats or does not start the title,
                // so idx is at least 1 and the substring cannot start below index 0.
                String composer = title.substring(idx - 1, idx);
                if (composer.matches(Strings.decode(""))) {
                    feature = composer + feature;
                }
                return TableCodec.decodeAny(feature);
            }
        }
        return null;
    }
    public static String stripFeature(String title) {
        String regex = Strings.decode("");
        if (title.matches(regex)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(title);
            if (matcher.find()) {
                // replace removes every literal occurrence of group 1, not only the matched one. A
                // title that does not fully match is returned unchanged.
                title = title.replace(matcher.group(1), "");
            }
        }
        return title;
    }
    public static ArrayList<MatchCandidate> pickBestMatches(
            ArrayList<MatchCandidate> matchCandidateList,
            boolean needMatchArtist,
            boolean needMatchType
    ) {
        ArrayList<MatchCandidate> bestCandidateList = new ArrayList<MatchCandidate>();
        // 需要筛选
        MatchCandidate bestMatch = null;
        for (MatchCandidate m : matchCandidateList) {
            // Candidates without a normalized title are skipped entirely and never scored.
            if (m.getNormalizedTitle() == null) continue;
            MatchCandidate cm = scoreCandidate(m, needMatchArtist, needMatchType);
            // 筛选最佳候选项（正确或相似度高）
            MatchStatus status = cm.getStatus();
            if (status == MatchStatus.CORRECT) {
                bestCandidateList.add(m);
            } else if (status == MatchStatus.UNKNOWN) {
                // Unboxing cannot meet null here, because scoreCandidate sets the score before any
                // of its returns.
                double score = cm.getScore();
                // 模糊
                if (score >= 0.85) {
                    // Strictly greater wins, so ties keep the earlier candidate. With scores 0.90,
                    // 0.95 and 0.95 the second is kept, and 0.84 never qualifies.
                    if (bestMatch == null || bestMatch.getScore() < score) {
                        bestMatch = cm;
                    }
                }
            }
        }
        if (bestMatch != null) {
            // The fuzzy winner is appended after all CORRECT candidates, so every CORRECT match
            // precedes it in the result.
            bestCandidateList.add(bestMatch);
        }
        return bestCandidateList;
    }
    private static MatchCandidate scoreCandidate(
            MatchCandidate m,
            boolean needMatchArtist,
            boolean needMatchType
    ) {
        // t1 comes from the normalized title and becomes shortText, and t2 comes from the search
        // title and becomes longText. The names do not depend on actual length.
        String t1 = cleanText(m.getNormalizedTitle());
        String t2 = cleanText(m.getSearchTitle());
        String regex;
        String raw =
                Strings.decode("") +
                t2 + " " + t1;
        // 两者不都符合该模式且标题不含专辑名时去噪
        if (!t1.matches(Strings.decode("")) ||
                !t2.matches(Strings.decode(""))) {
            // Noise is stripped unless both titles fit the decoded pattern or t1 already contains
            // the group. getGroup() must be non-null here, because String.contains throws on null.
            if (!t1.contains(m.getGroup())) {
                t1 = stripNoise(t1);
                t2 = stripNoise(t2);
            }
        }
        String longText = t2.toUpperCase();
        String shortText = t1.toUpperCase();
        String shortStripped = stripFeature(shortText);
        String longStripped = stripFeature(longText);
        // Similarity uses the feature-stripped forms, while every equality test below uses the
        // unstripped shortText and longText.
        CosineSimilarity sim = new CosineSimilarity(longStripped, shortStripped);
        // The score is set before any early return, so every scored candidate has a non-null score
        // even when rejected.
        m.setScore(sim.similarity());
        MatchStatus status = MatchStatus.UNKNOWN;
        if (m.getExpectedAlbum() != null) {
            // 排除出现期望原的情况
            if (shortText.equals(m.getExpectedAlbum())) {
                raw += Strings.decode("") + m.getExpectedAlbum();
                status = MatchStatus.INCORRECT;
                m.setStatus(status);
                return m;
            }
        }
        // Each enabled check rejects with INCORRECT and returns before any title comparison runs.
        if (needMatchType) {
            if (!hasCompatibleType(m.getWidgetName(), m.getGenre())) {
                raw += Strings.decode("");
                status = MatchStatus.INCORRECT;
                m.setStatus(status);
                return m;
            }
        }
        if (needMatchArtist) {
            if (!isSameArtist(m.getGroup(), m.getRating())) {
                raw += Strings.decode("");
                status = MatchStatus.INCORRECT;
                m.setStatus(status);
                return m;
            }
        }
        if (shortText.equals(longText)) {
            raw += Strings.decode("");
            status = MatchStatus.CORRECT;
        } else if (shortText.equals(longText + m.getGroup())) {  // 特殊情况处理
            raw += Strings.decode("");
            status = MatchStatus.CORRECT;
        } else if (shortText.matches(regex = Strings.decode("")) &&
                longText.matches(regex)) {
            raw += Strings.decode("");
            String shortTextFeature = extractFeature(shortText);
            String longTextFeature = extractFeature(longText);
            String feature = Strings.decode("") +
                    longTextFeature + " " + shortTextFeature;
            // If either feature is missing the status stays UNKNOWN, and the candidate can still
            // win through the 0.85 fuzzy rule.
            if (longTextFeature == null ||
                    shortTextFeature == null) {
                m.setStatus(status);
                return m;
            }
            if (!shortTextFeature.equals(longTextFeature)) {
                raw += feature;
                status = MatchStatus.INCORRECT;
            } else if (sim.similarity() > 0.8) {
                status = MatchStatus.CORRECT;
            }
            m.setStatus(status);
            return m;
        } else if (longText.matches(regex)) {
            raw += Strings.decode("");
            String longTextFeature = extractFeature(longText);
            if (longTextFeature != null) {  // 存在特色音频
                if (longTextFeature.equals(Strings.decode("")) && longText.contains(shortText)) {
                    if (sim.similarity() > 0.8) {
                        status = MatchStatus.CORRECT;
                    } else {
                        status = MatchStatus.UNKNOWN;
                    }
                } else if (!shortText.contains(Strings.decode(""))) {
                    // When the feature differs from the decoded keyword and shortText lacks the
                    // decoded marker, the pair is INCORRECT regardless of similarity.
                    status = MatchStatus.INCORRECT;
                } else {
                    // 交叉情况
                    String shortTextWithoutFeature = (shortText.replace(Strings.decode(""), ""));
                    Pattern pe = Pattern.compile(Strings.decode(""));
                    Matcher me = pe.matcher(longText);
                    longText = me.replaceAll("");
                    // Removing the marker from shortText and the pattern from longText, then
                    // finding equality, gives CORRECT. Anything else stays UNKNOWN.
                    if (shortTextWithoutFeature.equals(longText.trim())) {
                        status = MatchStatus.CORRECT;
                    } else {
                        status = MatchStatus.UNKNOWN;
                    }
                }
            }
            m.setStatus(status);
            return m;
        } else if (shortText.matches(regex)) {
            raw += Strings.decode("");
            String shortTextFeature = extractFeature(shortText);
            if (shortTextFeature != null) {  // 存在特色音频
                if (shortTextFeature.equals(Strings.decode("")) && shortText.contains(longText)) {
                    if (sim.similarity() > 0.8) {
                        status = MatchStatus.CORRECT;
                    } else {
                        status = MatchStatus.UNKNOWN;
                    }
                } else if (!longText.contains(Strings.decode(""))) {
                    status = MatchStatus.INCORRECT;
                } else {
                    // 交叉情况
                    String longTextWithoutFeature = (longText.replace(Strings.decode(""), ""));
                    Pattern pe = Pattern.compile(Strings.decode(""));
                    Matcher me = pe.matcher(shortText);
                    shortText = me.replaceAll("");
                    if (longTextWithoutFeature.equals(shortText.trim())) {
                        status = MatchStatus.CORRECT;
                    } else {
                        status = MatchStatus.UNKNOWN;
                    }
                }
            }
            m.setStatus(status);
            return m;
        } else {
            // Neither title fits the pattern and they are not equal, so the outcome rests on the
            // score checked in pickBestMatches.
            status = MatchStatus.UNKNOWN;
        }
        m.setStatus(status);
        return m;
    }
    public static String stripNoise(String str) {
        Pattern p = Pattern.compile(Strings.decode(""));
        Matcher m = p.matcher(str);
        str = m.replaceAll("");
        return str.trim();
    }
    public static String cleanText(String str) {
        // Normalizes through TextCodec first, then removes every match of the decoded pattern and
        // trims. Both titles pass through here before any comparison.
        str = TextCodec.normalize(str);
        str = Pattern.compile(Strings.decode(""))
                .matcher(str).replaceAll("").trim();
        return str;
    }
    /**
     * Called with the widget name as from and the genre as to. Missing input on either side counts
     * as compatible, meaning null, empty or a decoded placeholder. So does a to that contains none
     * of the six markers. After that only the four recognized from types can accept, and any other
     * from returns false.
     */
    public static boolean hasCompatibleType(String from, String to) {
        String fromType, toType;
        // 没有提供，均返回正
        if (from == null || from.equals("")
                || from.equals(Strings.decode(""))) {
            return true;
        } else if (to == null || to.equals("")
                || to.equals(Strings.decode(""))) {
            return true;
        }
        if (!to.contains(Strings.decode("")) &&
                !to.contains(Strings.decode("")) &&
                !to.contains(Strings.decode("")) &&
                !to.contains(Strings.decode("")) &&
                !to.contains(Strings.decode("")) &&
                !to.contains(Strings.decode(""))) {
            return true;
        }
        // The placeholder checks above use the untrimmed strings; only the per-type rules below
        // see trimmed values.
        fromType = from.trim();
        toType = to.trim();
        if (fromType.equals(Strings.decode(""))) {
            if (toType.equals(Strings.decode(""))) {
                return true;
            }
            if (!toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode(""))) {
                return true;
            }
        } else if (fromType.equals(Strings.decode(""))) {
            if (toType.equals(Strings.decode(""))) {
                return true;
            }
            // Accepts when toType lacks the first marker or has the second, provided it lacks the
            // third.
            if ((!toType.contains(Strings.decode("")) ||
                    toType.contains(Strings.decode(""))) &&
                    !toType.contains(Strings.decode(""))) {
                return true;
            }
        } else if (fromType.equals(Strings.decode(""))) {
            if (toType.equals(Strings.decode(""))) {
                return true;
            }
            if (toType.equals(Strings.decode(""))) {
                return true;
            }
            if (toType.contains(Strings.decode(""))) {
                return true;
            }
            if (!toType.contains(Strings.decode("")) &&
                    toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode(""))) {
                return true;
            }
        } else if (fromType.equals(Strings.decode(""))) {
            if (toType.equals(Strings.decode(""))) {
                return true;
            }
            if (!toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode("")) &&
                    !toType.contains(Strings.decode(""))) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断作者是否相同
     */
    public static boolean isSameArtist(String t1, String t2) {
        // Called with the group as t1 and the rating as t2. A missing value on either side counts
        // as the same artist. Otherwise t2 is reduced to group 1 of bracketPattern when it fully
        // matches, and the final comparison is exact and case-sensitive.
        String tg1, tg2;
        if (t1 == null || t1.equals("")
                || t1.equals(Strings.decode("")) ||
                t1.equals(Strings.decode(""))) {
            return true;
        }
        if (t2 == null || t2.equals("")
                || t2.equals(Strings.decode("")) ||
                t2.equals(Strings.decode(""))) {
            return true;
        }
        tg1 = t1.trim();
        tg2 = t2.trim();
        // 筛选正确的信息
        if (tg2.matches(bracketPattern)) {
            Pattern p = Pattern.compile(bracketPattern);
            Matcher m = p.matcher(tg2);
            if (m.find()) {
                tg2 = m.group(1);
            }
        }
        return tg2.equals(tg1);
    }
}
