// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', '请将卡片靠置在NFC感应区')])
  }
})
